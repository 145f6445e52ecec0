/*
 * Binds the RoboGuice SharedPreferencesName constant to face_preferences, so each injected
 * SharedPreferences reads that file.
 */
package com.brinerex.face.module;

import com.google.inject.AbstractModule;

import roboguice.inject.SharedPreferencesName;

/**
 * Application preference settings in a single module.
 */
public class SettingsModule extends AbstractModule {
	
    @Override
    protected void configure() {
        bindConstant().annotatedWith(SharedPreferencesName.class).to("face_preferences");  
    }
}
