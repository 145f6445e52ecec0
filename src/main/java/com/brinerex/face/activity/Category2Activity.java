/*
 * Copies the intent extra "category2" into the injected SharedPreferences under the same key.
 * Unlike the first category screen, the layout is chosen by the class annotation rather than by
 * setContentView. The action bar gets the products title and an up button. Menu selections go to
 * MenuAction with ProductsSearchActivity as the target class.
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

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView (R.layout.category2)
public class Category2Activity extends RoboSherlockFragmentActivity {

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
		Bundle extras = getIntent().getExtras();
		
		String category = extras.getString("category2");
		
		// If the extra holds null, putString with a null value behaves like removing the key from
		// the preferences.
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putString("category2", category);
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
		return menuAction.executeMenuClick(item, ProductsSearchActivity.class);
	}
}
