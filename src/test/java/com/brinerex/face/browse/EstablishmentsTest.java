/*
 * Drives the establishment screens end to end on rows inserted into the hotel and sellpoint tables
 * before each test. Tab lists group places by province and name with a count. A group of one opens
 * the detail screen, and a larger group opens the same-name list. Search reads the table of the
 * tab chosen last, and the detail buttons start web, mail and map intents. A shadow geocoder fixes
 * the coordinates that reach the map marker.
 */
package com.brinerex.face.browse;

import static com.brinerex.face.browse.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.ListFragment;

import com.brinerex.face.R;
import com.brinerex.face.activity.EstablishmentDetailActivity;
import com.brinerex.face.activity.EstablishmentMapActivity;
import com.brinerex.face.activity.EstablishmentSearchActivity;
import com.brinerex.face.activity.EstablishmentsActivity;
import com.brinerex.face.activity.EstablishmentsEqualListActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class EstablishmentsTest {

	/**
	 * Row ids returned by insert, passed later as idEstablecimiento. The first row's web value has
	 * no scheme, while the second's carries https.
	 */
	private long casaPepe;
	private long asador;

	@Before
	public void establishments() {
		// The rows cover three cases. Two MADRID rows named Asador make a group of 2, the CADIZ
		// row with borrado_logico 1 must not be listed, and the single sellpoint row belongs to
		// the second tab.
		casaPepe = insert("hotel", "nid", "1", "node_title", "Casa Pepe", "provinciaagr", "MADRID", "provincia", "Madrid", "direccion",
				"Calle Mayor 1", "telefono", "911", "web", "casapepe.example", "email", "pepe@example.org", "tipo", "Restaurante", "borrado_logico", 0);
		asador = insert("hotel", "nid", "2", "node_title", "Asador", "provinciaagr", "MADRID", "provincia", "Madrid", "direccion", "Calle Sol 2",
				"web", "https://asador.example", "tipo", "Restaurante", "borrado_logico", 0);
		insert("hotel", "nid", "3", "node_title", "Asador", "provinciaagr", "MADRID", "provincia", "Madrid", "direccion", "Calle Luna 3",
				"tipo", "Restaurante", "borrado_logico", 0);
		insert("hotel", "nid", "4", "node_title", "Hostal Mar", "provinciaagr", "CADIZ", "provincia", "Cádiz", "direccion", "Playa 4",
				"tipo", "Hotel", "borrado_logico", 0);
		insert("hotel", "nid", "5", "node_title", "Cerrado", "provinciaagr", "CADIZ", "provincia", "Cádiz", "direccion", "Playa 5",
				"tipo", "Hotel", "borrado_logico", 1);
		insert("sellpoint", "nid", "6", "node_title", "Tienda Sana", "provinciaagr", "SEVILLA", "provincia", "Sevilla", "direccion",
				"Feria 6", "tipo", "Tienda", "borrado_logico", 0);
	}

	@Test
	public void tabsGroupByProvinceWithCountsAndLeadToDetailOrSameNameList() throws Exception {
		EstablishmentsActivity screen = open(EstablishmentsActivity.class, new Intent());
		ListFragment hotels = list(screen, R.id.tab_content);
		// Rows are sorted by province, then name. The expected text shows each province only on
		// its first row, and nid 2 and 3 collapse into Asador with count 2.
		assertEquals("CADIZ|Hostal Mar|1\nMADRID|Asador|2\n|Casa Pepe|1\n", rows(hotels));

		// Position 2 is Casa Pepe, a group of one, so the click opens the detail screen with that
		// row's id.
		click(hotels, 2);
		Intent detail = next(screen);
		assertEquals(EstablishmentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(casaPepe, detail.getLongExtra("idEstablecimiento", 0));

		// Position 1 is Asador with count 2, so the click leads to the same-name list, which shows
		// each place by address.
		click(hotels, 1);
		EstablishmentsEqualListActivity same = follow(next(screen));
		assertEquals("MADRID - Asador|Calle Luna 3|1\n|Calle Sol 2|1\n", rows(list(same, R.id.establecimientos_iguales_fragment)));

		// Selecting tab 1 puts the sellpoint list into tab_content, and idle runs that transaction
		// before the list is read.
		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(1));
		idle();
		assertEquals("SEVILLA|Tienda Sana|1\n", rows(list(screen, R.id.tab_content)));
	}

	@Test
	public void searchLooksInTheTableOfTheTabLastChosen() {
		EstablishmentsActivity screen = open(EstablishmentsActivity.class, new Intent());
		// Opening the screen selected tab 0, so this search runs over hotel. The uppercase MAYOR
		// matches the address Calle Mayor 1.
		EstablishmentSearchActivity hotels = open(EstablishmentSearchActivity.class, new Intent().putExtra("stringSearch", "MAYOR"));
		assertEquals("MADRID|Casa Pepe|1\n", rows(list(hotels, R.id.establecimientos_search_fragment)));

		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(1));
		EstablishmentSearchActivity sellpoints = open(EstablishmentSearchActivity.class, new Intent().putExtra("stringSearch", "FERIA"));
		assertEquals("SEVILLA|Tienda Sana|1\n", rows(list(sellpoints, R.id.establecimientos_search_fragment)));

		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(0));
		// An empty term returns every listed hotel, grouped exactly as on the tab.
		EstablishmentSearchActivity all = open(EstablishmentSearchActivity.class, new Intent().putExtra("stringSearch", ""));
		assertEquals("CADIZ|Hostal Mar|1\nMADRID|Asador|2\n|Casa Pepe|1\n", rows(list(all, R.id.establecimientos_search_fragment)));
	}

	/** The phone's geocoder, answering every address with one place. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		/**
		 * Static so that the test can set the coordinates before the detail screen looks up the
		 * address.
		 */
		static final Address place = new Address(Locale.getDefault());

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			return Collections.singletonList(place);
		}
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void detailShowsFieldsAndOpensWebMailAndMap() throws Exception {
		OneAddressGeocoder.place.setLatitude(40.41);
		OneAddressGeocoder.place.setLongitude(-3.70);
		EstablishmentDetailActivity detail = open(EstablishmentDetailActivity.class,
				new Intent().putExtra("idEstablecimiento", casaPepe).putExtra("tab", "hotels"));
		assertEquals("Casa Pepe", text(detail, R.id.texto_nombre_establecimiento));
		assertEquals("Calle Mayor 1", text(detail, R.id.texto_direccion_establecimiento));
		assertEquals("911", text(detail, R.id.texto_telefono_fax_establecimiento));

		detail.findViewById(R.id.web_button).performClick();
		assertEquals("http://casapepe.example", next(detail).getDataString());
		EstablishmentDetailActivity secure = open(EstablishmentDetailActivity.class,
				new Intent().putExtra("idEstablecimiento", asador).putExtra("tab", "hotels"));
		secure.findViewById(R.id.web_button).performClick();
		assertEquals("https://asador.example", next(secure).getDataString());
		detail.findViewById(R.id.email_button).performClick();
		assertEquals(Intent.ACTION_CHOOSER, next(detail).getAction());
		// The maps package is registered before the map button is clicked, and the map screen is
		// expected to open next.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo("com.google.android.apps.maps"));
		detail.findViewById(R.id.mapa_button).performClick();
		EstablishmentMapActivity map = follow(next(detail));
		// The first recorded marker carries the establishment name as its title and the geocoder's
		// latitude, 40.41.
		MarkerOptions marker = ((SupportMapFragment) fragment(map, R.id.map)).getMap().getMarkers().get(0);
		assertEquals("Casa Pepe", marker.getTitle());
		assertEquals(40.41, marker.getPosition().latitude, 1e-9);
	}

	/**
	 * A minimal PackageInfo whose applicationInfo repeats the package name, so that the package
	 * manager can list the package as installed.
	 */
	private static android.content.pm.PackageInfo packageInfo(String name) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = name;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = name;
		return info;
	}
}
