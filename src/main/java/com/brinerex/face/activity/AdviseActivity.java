/*
 * Shows a bundled HTML notice in a transparent web view and sends the user onward when the enter
 * button is pressed. The user name arrives as an intent extra and prefixes four download flags
 * read from shared preferences. Only when all four are set does the user go straight to
 * HomeActivity; otherwise LoadDataActivity opens. The name is passed along in both cases.
 */
package com.brinerex.face.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.MenuAction;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.advise)
public class AdviseActivity extends FaceRoboSherlockActivity implements View.OnClickListener {

	@Inject private SharedPreferences preferences;
	@Inject private MenuAction menuAction;
	@InjectView(R.id.webviewAviso) private WebView webViewAviso;
	@InjectView(R.id.cmdEntrar) private Button cmdEntrar;

	private String user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webViewAviso.loadUrl("file:///android_asset/demo/aviso.html");
		// The fully transparent colour lets the layout background show behind the page.
		webViewAviso.setBackgroundColor(0x00000000);
		// Requires extras on the launching intent. A missing user extra becomes the text "null"
		// through String.valueOf, so preference keys then look like "null-productsDown".
		user = String.valueOf(getIntent().getExtras().getString("user"));

		configureActionBar();

		cmdEntrar.setOnClickListener(this);

	}

	private void configureActionBar()
	{
		getSupportActionBar().setTitle(getString(R.string.aviso));
	    getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuAction.executeMenuClick(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cmdEntrar:
				boolean productsDown = preferences.getBoolean(user+"-productsDown", false);
				boolean asociationsDown = preferences.getBoolean(user + "-asociationsDown", false);
				boolean hotelsDown = preferences.getBoolean(user + "-hotelsDown", false);
				boolean sellpointsDown = preferences.getBoolean(user + "-sellpointsDown", false);
				
				// Any flag absent from preferences reads as false, so one missing download sends
				// the user to LoadDataActivity.
				if (asociationsDown && productsDown && hotelsDown && sellpointsDown) {
					Intent home = new Intent(this, HomeActivity.class);
					home.putExtra("user", user);
					startActivity(home);
				} else {
					Intent load = new Intent(this, LoadDataActivity.class);
					load.putExtra("user", user);
					startActivity(load);
				}

				break;

			default:
				break;
		}
	}
}
