/*
 * Reads the telephony device identifier when the application is created and stores it statically;
 * getDeviceId_2 returns null until onCreate has run.
 */
package es.brinerex.froid;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

public abstract class FroidApplication extends Application{
	private static String deviceId;
	
	@Override
	public void onCreate() {
		super.onCreate();		
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();		
	}

	public static String getDeviceId_2() {
		return deviceId;
	}
	
}
