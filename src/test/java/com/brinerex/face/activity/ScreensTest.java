/*
 * Smoke tests that each screen starts with the extras it is given and, for list screens, that the
 * expected fragment class sits in its container. open() builds the activity through its full
 * lifecycle, then drains the main looper so that posted work runs before any assertion. The
 * database is copied before every test.
 */
package com.brinerex.face.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.brinerex.face.R;
import com.brinerex.face.database.FaceOpenHelper;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void copyDatabase() {
		// This runs before each test, so every screen that reads the database finds it already in
		// place.
		new FaceOpenHelper(RuntimeEnvironment.getApplication()).createDataBaseIfNecessary();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass sets the target component on the given intent, so callers pass bare intents
		// that carry only extras.
		T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		// Idling the main looper runs tasks posted during setup, such as fragment transactions,
		// before findFragmentById looks for the fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void assertFragment(FragmentActivity activity, int id, String fragment) {
		// Compares simple class names, so a missing fragment fails with a NullPointerException
		// rather than an assertion message.
		assertEquals(fragment, activity.getSupportFragmentManager().findFragmentById(id).getClass().getSimpleName());
	}

	@Test
	public void everyScreenOpensWithTheExtrasItsCallersPut() {
		// There are no assertions here: the test passes when every screen below starts without
		// throwing.
		open(AdviseActivity.class, new Intent().putExtra("user", "ana@example.org"));
		open(AssociationActivity.class, new Intent().putExtra("idAsociacion", 1L));
		open(AyudaActivity.class, new Intent());
		open(EstablishmentDetailActivity.class, new Intent().putExtra("idEstablecimiento", 1L).putExtra("tab", "hotels"));
		// LatLng is Parcelable, so it can travel as an intent extra.
		open(EstablishmentMapActivity.class, new Intent().putExtra("position", new LatLng(40.4, -3.7)).putExtra("name", "Casa"));
		open(EstablishmentsActivity.class, new Intent());
		open(HomeActivity.class, new Intent().putExtra("user", "ana@example.org"));
		open(LoadDataActivity.class, new Intent().putExtra("user", "ana@example.org"));
		open(ProductDetailActivity.class, new Intent().putExtra("idProducto", 1L));
		open(ProductsActivity.class, new Intent());
		open(ProductsCategoryTwoActivity.class, new Intent().putExtra("category1", "Pan").putExtra("category2", "Molde"));
		open(RegisterActivity.class, new Intent());
		open(RegisterHelpActivity.class, new Intent());
	}

	@Test
	public void everyListScreenShowsItsFragment() {
		assertFragment(open(AssociationsActivity.class, new Intent()), R.id.asociations_fragment, "AssociationsFragment");
		assertFragment(open(AssociationsSearchActivity.class, new Intent().putExtra("stringSearch", "MADRID")),
				R.id.asociations_search_fragment, "AssociationsSearchFragment");
		assertFragment(open(Category1Activity.class, new Intent().putExtra("category1", "Pan")), R.id.category1_fragment, "Category1Fragment");
		assertFragment(open(Category2Activity.class, new Intent().putExtra("category2", "Molde")), R.id.category2_fragment, "Category2Fragment");
		assertFragment(open(EstablishmentSearchActivity.class, new Intent().putExtra("stringSearch", "CASA")),
				R.id.establecimientos_search_fragment, "EstablishmentsSearchFragment");
		assertFragment(open(EstablishmentsEqualListActivity.class, new Intent().putExtra("tab", "hotels")
				.putExtra("nombreEstablecimiento", "Casa").putExtra("provinciaMunicipio", "MADRID")),
				R.id.establecimientos_iguales_fragment, "EstablishmentsEqualListFragment");
		assertFragment(open(ProductsSearchActivity.class, new Intent().putExtra("stringSearch", "PAN")),
				R.id.products_list_fragment, "ProductsSearchFragment");
	}
}
