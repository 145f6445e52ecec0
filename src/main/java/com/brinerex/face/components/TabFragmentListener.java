package com.brinerex.face.components;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.brinerex.face.R;

/**
 * Puts the tab's fragment in the screen's tab_content when the tab is chosen. With preferences,
 * the chosen tab's position is also kept under "tab".
 */
public class TabFragmentListener implements ActionBar.TabListener {

	private final Fragment fragment;
	private final SharedPreferences preferences;

	public TabFragmentListener(Fragment fragment, SharedPreferences preferences) {
		this.fragment = fragment;
		this.preferences = preferences;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.replace(R.id.tab_content, fragment);
		if (preferences != null)
			preferences.edit().putInt("tab", tab.getPosition()).commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
