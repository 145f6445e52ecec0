/*
 * Lists associations with an action-bar search menu and a banner button. On create it reads the
 * current user's content and associations visibility flags from the user table. The banner runs
 * the code scan only when both flags are set; otherwise it shows an informational dialog. A banner
 * object is built on each resume.
 */
package com.brinerex.face.activity;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.MenuAction;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.flurry.FlurryBanner;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.asociations)
public class AssociationsActivity extends FaceRoboFragmentActivity
{
	@InjectView(R.id.search_text) private EditText searchText;
	@InjectView(R.id.search_button) private ImageButton search_button;
	@InjectView(R.id.imageBannerAsociation) private ImageButton imageBanner;
	@InjectView(R.id.framebannerAsociation) private FrameLayout frameBanner;

    @Inject private SharedPreferences settings;
    @Inject private MenuAction menuAction;

	private Cursor cursor;
	private SQLiteDatabase readableDatabase;
	private FaceOpenHelper helper;
	/**
	 * Both flags default to false and stay false when no user row matches.
	 */
	private boolean content;
	private boolean asociations;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		configureActionBar();

		getInfoVisibilityForUser();

		imageBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(asociations && content) {
					scannCode();
				} else {
					onCreateDialog(getString(R.string.title_info), getString(R.string.mensaje_terminal_validado)).show();
				}
			}
		});
	}

	private void getInfoVisibilityForUser() {
		Cursor c = null;
		helper = new FaceOpenHelper(getApplicationContext());
		readableDatabase = helper.getReadableDatabase();
		try {
			// The user key comes from shared preferences; an absent entry queries with an empty
			// email.
			String user = settings.getString("user", "");
			c = readableDatabase.rawQuery("select _ID, content_visibility, asociations_visibility from user where userMail  = ?", new String[]{user});
			if(c.moveToFirst()) {
				c.moveToFirst();
				// Only the stored value 1 counts as visible; 0 or any other number gives false.
				content = 1 == c.getInt(1) ? true : false;
				asociations = 1 == c.getInt(2) ? true : false;
			}
		} finally {
			c.close();
			readableDatabase.close();
			helper.close();
		}
	}

	private void configureActionBar()
	{
		getSupportActionBar().setTitle(getString(R.string.asociaciones));
	    getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Passes AssociationsSearchActivity.class to menuAction along with the item, unlike the
		// single-argument executeMenuClick(item) calls in the other screens.
		return menuAction.executeMenuClick(item, AssociationsSearchActivity.class);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// A new FlurryBanner is constructed on every resume, bound to this screen's frame and
		// image button.
		new FlurryBanner(this, FlurryBanner.ASSOCIATIONS, frameBanner, imageBanner);
	}

	@Override
	protected void onDestroy() {
		if(cursor!=null && !cursor.isClosed()){
			cursor.close();
		}
		if(readableDatabase!=null){
			readableDatabase.close();
		}
		super.onDestroy();
	}

}
