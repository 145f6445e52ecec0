/*
 * Shows a help screen whose layout comes from the class annotation. On creation it titles the
 * action bar and turns on its up button, then applies one font loaded from the app's assets to six
 * text views. Menu selections go to the injected MenuAction, whose boolean result is returned
 * unchanged.
 */
package com.brinerex.face.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.MenuAction;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView (R.layout.ayuda)
public class AyudaActivity extends FaceRoboSherlockActivity {
	
	@Inject
    private MenuAction menuAction;
	@InjectView (R.id.webviewInicioSesion)
	private TextView webViewInicioSesion;
	@InjectView (R.id.webviewListadoProductos)
	private TextView webViewListadoProductos;
	@InjectView (R.id.webviewListadoCategoriasProductos)
	private TextView webViewListadoCategoriasProductos;
	@InjectView (R.id.textview_section_els_1)
	private TextView textviewSection1;
	@InjectView (R.id.textview_section_els_2)
	private TextView textviewSection2;
	@InjectView (R.id.textview_section_warranty)
	private TextView textviewWarranty;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass call must run first because the views configured below are the ones
		// RoboGuice injects from the annotated layout.
		super.onCreate(savedInstanceState);
		configureActionBar();
		configureCustomFont();
	}

	private void configureCustomFont() {
		// The path is relative to the assets folder. A new Typeface is built each time the screen
		// is created, and this single instance is shared by all six views below.
		Typeface customFont = Typeface.createFromAsset(this.getAssets(), "fonts/museo_500.otf");
		webViewInicioSesion.setTypeface(customFont);
		webViewListadoProductos.setTypeface(customFont);
		webViewListadoCategoriasProductos.setTypeface(customFont);
		textviewSection1.setTypeface(customFont);
		textviewSection2.setTypeface(customFont);
		textviewWarranty.setTypeface(customFont);
	}

	private void configureActionBar() {
		getSupportActionBar().setTitle(getString(R.string.ayuda));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuAction.executeMenuClick(item);
	}
}
