/*
 * Shows the establishment search screen. On creation it sets the action bar title and the up
 * button. It also copies the "stringSearch" extra from the launching intent into shared
 * preferences under the same key, and makes the banner image start the inherited barcode scan.
 * Menu clicks go to the injected MenuAction, and each resume builds a FlurryBanner over the banner
 * views.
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

@ContentView(R.layout.establecimientos_search)
public class EstablishmentSearchActivity extends FaceRoboFragmentActivity {
    @Inject
    private MenuAction menuAction;

    @InjectView(R.id.framebannerEstablecimientoSeach)
    private FrameLayout frameBanner;

    @InjectView(R.id.imageBannerEstablecimientoSeach)
    private ImageButton imageBanner;

    @Inject
    private SharedPreferences preferences;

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

        retrieveSearchString();
    }

    private void retrieveSearchString() {
        // getExtras() returns null when the intent has no extras, so launching this screen without
        // a "stringSearch" extra ends in an exception here.
        String word = getIntent().getExtras().getString("stringSearch");

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("stringSearch", word);
        // The value is written whenever the screen is created, so it replaces any earlier search
        // word.
        editor.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuAction.executeMenuClick(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner reference is dropped at once, so its whole effect comes from its constructor
        // and the views it is given.
        @SuppressWarnings("unused")
        FlurryBanner fb = new FlurryBanner(this, FlurryBanner.ESTABLISHMENTS, frameBanner, imageBanner);
    }
}
