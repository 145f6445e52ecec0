/*
 * Shows establishments in two action bar tabs, hotels and sell points. Each tab has a
 * TabFragmentListener that wraps a new EstablishmentsListFragment built with its tab constant, and
 * the listener is handed the shared preferences. The options menu is inflated from actionbar_menu,
 * and clicks are passed to MenuAction together with the search screen class. The banner image
 * starts the barcode scan inherited from FaceRoboFragmentActivity, and each resume rebuilds the
 * Flurry banner.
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.MenuAction;
import com.brinerex.face.components.TabFragmentListener;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.flurry.FlurryBanner;
import com.brinerex.face.fragments.EstablishmentsListFragment;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.establecimientos)
public class EstablishmentsActivity extends FaceRoboFragmentActivity {
    @Inject
    private MenuAction menuAction;
    @Inject
    private SharedPreferences preferences;
    @InjectView(R.id.search_button)
    private ImageButton search_button;
    @InjectView(R.id.search_text)
    private EditText searchText;
    @InjectView(R.id.framebannerEstablishment)
    private FrameLayout frameBanner;

    @InjectView(R.id.imageBannerEstablishment)
    private ImageButton imageBanner;



    private static final Integer CODE_INTENT_ZXING = 1;
    private FaceOpenHelper helper;
    private SQLiteDatabase readableDatabase;
    private Cursor cursor;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configureActionBar();
        imageBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scannCode();
            }
        });

    }

    private void configureActionBar() {
        getSupportActionBar().setTitle(getString(R.string.establecimientos));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar bar = getSupportActionBar();
        // Tabs are shown only in tab navigation mode, so the mode is set before any tab is added.
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tab order follows the order of addTab calls, so hotels come first and sell points
        // second.
        bar.addTab(bar.newTab().setText(R.string.hoteles).setTabListener(new TabFragmentListener(
                new EstablishmentsListFragment(EstablishmentsListFragment.TAB_HOTELS), preferences)));
        bar.addTab(bar.newTab().setText(R.string.puntos_venta).setTabListener(new TabFragmentListener(
                new EstablishmentsListFragment(EstablishmentsListFragment.TAB_SELLPOINTS), preferences)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.actionbar_menu, menu);
        // Returning the superclass result keeps the inflated menu items visible.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the one screen here that gives MenuAction a target class, the establishment
        // search activity, along with the item.
        return menuAction.executeMenuClick(item, EstablishmentSearchActivity.class);
    }
    
 
    
	@Override
    protected void onResume() {
        super.onResume();
        
        // Built on every resume, so the banner is refreshed each time the screen comes back to the
        // front.
        @SuppressWarnings("unused")
		FlurryBanner fb = new FlurryBanner(this,FlurryBanner.ESTABLISHMENTS,frameBanner,imageBanner);
    }
}
