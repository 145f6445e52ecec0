/*
 * Reads a category value from the intent extra "category1" and stores it in the injected
 * SharedPreferences under the same key. It then titles the action bar with the products string and
 * turns on its up button. The options menu is inflated from the shared action bar menu resource.
 * Selections go to MenuAction together with ProductsSearchActivity.
 */
package com.brinerex.face.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.MenuAction;

import roboguice.inject.InjectView;

public class Category1Activity extends RoboSherlockFragmentActivity {
	
	@Inject
	private SharedPreferences preferences;
	@Inject
	private MenuAction menuAction;
	@InjectView (R.id.search_text)
	private EditText searchText;
	@InjectView (R.id.search_button)
	private ImageButton search_button;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category1);
		Bundle extras = getIntent().getExtras();
		
		String category = extras.getString("category1");
		
		// commit() writes synchronously, so the stored value is in place before the action bar is
		// configured and before any screen opened from here reads the key.
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putString("category1", category);
	    editor.commit();
	    
	    configureActionBar();
	}
	
	private void configureActionBar() {
		getSupportActionBar().setTitle(getString(R.string.productos));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.actionbar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item and the search activity class are both handed to MenuAction, and its boolean
		// result becomes this method's return value.
		return menuAction.executeMenuClick(item, ProductsSearchActivity.class);
	}
}
