/*
 * Gives list fragments the same Flurry handling: a session with event and debug logging starts on
 * attach and ends on detach, for this class and its subclasses.
 */
package com.brinerex.face.fragments;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import roboguice.fragment.RoboListFragment;

public class FaceRoboListFragment extends RoboListFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogEnabled(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FlurryAgent.onEndSession(getActivity());
    }

}
