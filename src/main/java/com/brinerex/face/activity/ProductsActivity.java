/*
 * Products screen with two action bar tabs, categories and trademarks, each showing a
 * ProductsListFragment in the matching mode. A banner is built on every resume, and tapping its
 * image starts a code scan. Menu clicks go through MenuAction with ProductsSearchActivity as the
 * target.
 */
package com.brinerex.face.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.MenuAction;
import com.brinerex.face.components.TabFragmentListener;
import com.brinerex.face.flurry.FlurryBanner;
import com.brinerex.face.fragments.ProductsListFragment;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.products)
public class ProductsActivity extends FaceRoboFragmentActivity {

	@Inject
	private MenuAction menuAction;

	@InjectView(R.id.framebannerProduct)
	private FrameLayout frameBanner;

	@InjectView(R.id.imageBannerProduct)
	private ImageButton imageBanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		configureActionBar();

		// Calls the inherited scannCode when the banner image is tapped.
		imageBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scannCode();
			}
		});
	}

	private void configureActionBar() {
		getSupportActionBar().setTitle(getString(R.string.productos));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(R.layout.actionbar_title);
		ActionBar bar = getSupportActionBar();
		// Tabs appear only in tab navigation mode. The first tab added becomes the selected one,
		// so categories show first.
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.addTab(bar.newTab().setText(R.string.categorias).setTabListener(
				new TabFragmentListener(new ProductsListFragment(ProductsListFragment.TAB_CATEGORIES), null)));
		bar.addTab(bar.newTab().setText(R.string.marcas).setTabListener(
				new TabFragmentListener(new ProductsListFragment(ProductsListFragment.TAB_TRADEMARKS), null)));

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

	/**
	 * The banner is rebuilt on each resume, not just once in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new FlurryBanner(this, FlurryBanner.PRODUCTS, frameBanner,
				imageBanner);
	}

}
