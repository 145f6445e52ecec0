/*
 * Shows the list of equal establishments with a title and an up button. It extends
 * RoboSherlockFragmentActivity directly, so it has neither the barcode scan nor the result
 * handling of FaceRoboFragmentActivity. Menu clicks go to the injected MenuAction.
 */
package com.brinerex.face.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.MenuAction;

import roboguice.inject.ContentView;

@ContentView(R.layout.establecimientos_iguales)
public class EstablishmentsEqualListActivity extends RoboSherlockFragmentActivity {
    @Inject
    private MenuAction menuAction;

    @Inject
    private SharedPreferences preferences;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configureActionBar();
    }

    private void configureActionBar() {
        getSupportActionBar().setTitle(getString(R.string.establecimientos));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The single-argument call passes only the item, with no target activity class.
        return menuAction.executeMenuClick(item);
    }
}
