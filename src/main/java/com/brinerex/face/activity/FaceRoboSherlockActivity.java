/*
 * Base activity that ties a Flurry analytics session to the visible lifecycle. The session starts
 * in onStart with event logging turned on and ends in onStop.
 */
package com.brinerex.face.activity;

import com.flurry.android.FlurryAgent;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;

/**
 * Activity base que abre y cierra la sesion de Flurry.
 */
public class FaceRoboSherlockActivity extends RoboSherlockActivity {
  @Override
  protected void onStart() {
    super.onStart();
    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    FlurryAgent.setLogEvents(true);
    FlurryAgent.setLogEnabled(true);
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }
}
