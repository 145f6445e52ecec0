/*
 * Stand-in for the Flurry analytics SDK (not served at this API). It only logs the calls; no event
 * leaves the device.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static boolean logEnabled;

	public static void onStartSession(Context context, String apiKey) {
		Log.v(TAG, "session started: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.v(TAG, "session ended: " + context.getClass().getSimpleName());
	}

	public static void setLogEvents(boolean logEvents) {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, null);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		if (logEnabled)
			Log.v(TAG, eventId + (parameters == null ? "" : " " + parameters));
	}
}
