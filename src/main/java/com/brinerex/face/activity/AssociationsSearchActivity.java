/*
 * Search-result variant of the associations screen. It saves the incoming search word to shared
 * preferences and reads the user's content and associations visibility flags. It gates the
 * banner's code scan on both flags in the same way as the list screen. The layout is set through
 * setContentView rather than an annotation.
 */
package com.brinerex.face.activity;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.MenuAction;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.flurry.FlurryBanner;

import roboguice.inject.InjectView;

public class AssociationsSearchActivity extends FaceRoboFragmentActivity {

	@Inject
	private MenuAction menuAction;
	@Inject
	private SharedPreferences settings;
	@InjectView(R.id.imageBannerAssociationSearch)
	private ImageButton imageBanner;
	@InjectView(R.id.framebannerAssociationSearch)
	private FrameLayout frameBanner;
	private SQLiteDatabase readableDatabase;
	private FaceOpenHelper helper;
	private boolean content;
	private boolean asociations;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the banner listener below, because RoboGuice injects the view fields
		// when the content view is set.
		setContentView(R.layout.asociations_search);

		configureActionBar();

		// Requires extras on the intent; the search word is stored under "stringSearch", replacing
		// any earlier value.
		retrieveSearchWord();

		getInfoVisibilityForUser();

		imageBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (asociations && content) {
					scannCode();
				} else {
					onCreateDialog(getString(R.string.title_info), getString(R.string.mensaje_terminal_validado)).show();
				}
			}
		});
	}

	/**
	 * Flags stay false when no user row matches the stored email; only a value of 1 counts as
	 * visible.
	 */
	private void getInfoVisibilityForUser() {
		Cursor c = null;
		String user = settings.getString("user", "");
		helper = new FaceOpenHelper(getApplicationContext());
		readableDatabase = helper.getReadableDatabase();
		try {
			c = readableDatabase.rawQuery("select _ID, content_visibility, asociations_visibility from user where userMail  = ?", new String[]{user});
			if(c.moveToFirst()){
				c.moveToFirst();
				content = 1 == c.getInt(1) ? true : false;
				asociations = 1 == c.getInt(2) ? true : false;
			}
		} finally {
			c.close();
			readableDatabase.close();
			helper.close();
		}
	}

	private void retrieveSearchWord()
	{
		String stringSearch = getIntent().getExtras().getString("stringSearch");
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("stringSearch", stringSearch);
		// commit writes synchronously, so the word is saved before onCreate continues.
		editor.commit();
	}

	private void configureActionBar()
	{
		getSupportActionBar().setTitle(getString(R.string.asociaciones));
	    getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuAction.executeMenuClick(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the banner on every resume for this screen's frame and button.
		new FlurryBanner(this, FlurryBanner.ASSOCIATIONS, frameBanner, imageBanner);
	}
}
