/*
 * Shows the product search screen: onCreate sets up the action bar and, as part of that, copies
 * the search text from the launching intent into the injected shared preferences. It then wires
 * the banner image so that a tap calls scannCode. Menu selections are passed to the injected
 * MenuAction. Every onResume builds a new FlurryBanner around the banner frame and image.
 */
package com.brinerex.face.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.MenuAction;
import com.brinerex.face.flurry.FlurryBanner;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.products_search)
public class ProductsSearchActivity extends FaceRoboFragmentActivity {
        
	@Inject private MenuAction menuAction;   
    @Inject private SharedPreferences settings;
    
    @InjectView(R.id.framebannerProductSearch)private FrameLayout frameBanner;    
	@InjectView(R.id.imageBannerProductSearch) private ImageButton imageBanner;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureActionBar();
    
        getSupportFragmentManager().findFragmentById(R.id.products_list_fragment);   
        
        imageBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scannCode();
			}
		});
    }
    private void configureActionBar(){
    	getSupportActionBar().setTitle(getString(R.string.productos));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Runs inside onCreate, so the search text is stored before the banner listener is set and
		// before any later lifecycle step of this screen.
		retrieveSearchString();
    }
	
    private void retrieveSearchString(){
    	Bundle extras = getIntent().getExtras();
    	// Expects the launching intent to carry extras; the value is read from the "stringSearch"
    	// key and stored under the same key.
    	String searchString = extras.getString("stringSearch");
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString("stringSearch", searchString);
        // commit writes synchronously, so the value is saved by the time onCreate continues.
        editor.commit();
    }



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuAction.executeMenuClick(item);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a new banner object is created each time the screen returns to
		// the front.
		new FlurryBanner(this,FlurryBanner.PRODUCTS,frameBanner, imageBanner);
	}   
}
