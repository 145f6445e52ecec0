/*
 * Checks the screen that chooses between loading data and going home, and the data loading screen
 * itself, against the server that Server.start returns. The versions and products arrays are kept
 * before each test. Tests serve changed copies, and the kept arrays are put back after each test
 * so no change reaches the next one. loadData stores the user row and builds LoadDataActivity.
 * Tests then wait with until, awaitNext and awaitMessageDialog for the home screen or a message
 * dialog, and read the local tables, the face_preferences settings and the timestamp table.
 */
package com.brinerex.face.online;

import static com.brinerex.face.browse.Screens.awaitMessageDialog;
import static com.brinerex.face.browse.Screens.awaitNext;
import static com.brinerex.face.browse.Screens.insert;
import static com.brinerex.face.browse.Screens.next;
import static com.brinerex.face.browse.Screens.open;
import static com.brinerex.face.browse.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;
import android.widget.TextView;

import com.brinerex.face.R;
import com.brinerex.face.activity.AdviseActivity;
import com.brinerex.face.activity.HomeActivity;
import com.brinerex.face.activity.LoadDataActivity;
import com.brinerex.face.database.FaceOpenHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebServiceStandIn;

/** J6 advise and J7 load data, against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdviseAndLoadDataTest {

	private static final String USER = "socio@face.test";
	private WebServiceStandIn server;
	private JsonArray versions;
	private JsonArray products;

	@Before
	public void keepVersionsAndProducts() throws IOException {
		// server.data holds the JSON the server answers from. Tests change it through add and
		// addProperty.
		server = Server.start();
		versions = server.data.getAsJsonArray("versions");
		products = server.data.getAsJsonArray("products");
	}

	@After
	public void restoreVersionsAndProducts() {
		// Puts the kept arrays back even when a test replaced them with copies.
		server.data.add("versions", versions);
		server.data.add("products", products);
	}

	/**
	 * Parses a copy of the served versions list, appends an entry with estado, version and
	 * mensaje, and serves that copy. The array kept before the test stays unchanged and can be
	 * restored. Calls add up, so several entries can be served at once.
	 */
	private void serveVersion(int state, String version, String message) {
		JsonArray changed = new JsonParser().parse(server.data.get("versions").toString()).getAsJsonArray();
		JsonObject entry = new JsonObject();
		entry.addProperty("estado", state);
		entry.addProperty("version", version);
		entry.addProperty("mensaje", message);
		changed.add(entry);
		server.data.add("versions", changed);
	}

	private static SharedPreferences settings() {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("face_preferences", 0);
	}

	private static LoadDataActivity loadData() {
		insert("user", "userMail", USER, "content_visibility", 1, "asociations_visibility", 1);
		// The activity is built without Screens.open, so no looper idling happens here. Each test
		// does its own waiting for the started screen or the dialog.
		return Robolectric.buildActivity(LoadDataActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoadDataActivity.class)
				.putExtra("user", USER)).setup().get();
	}

	private static AlertDialog messageDialog(String message) {
		AlertDialog dialog = awaitMessageDialog();
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return dialog;
	}

	private static long count(String table) {
		// Opens a new helper on every call and counts all rows of the table.
		SQLiteDatabase database = new FaceOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		return DatabaseUtils.queryNumEntries(database, table);
	}

	@Test
	public void adviseEntersHomeOnlyWithTheFourDownloadFlags() {
		// Only three of the four flags are set, so the click leads to LoadDataActivity. Adding
		// sellpointsDown below makes the same click start HomeActivity with the user extra.
		settings().edit().putBoolean(USER + "-productsDown", true).putBoolean(USER + "-asociationsDown", true)
				.putBoolean(USER + "-hotelsDown", true).commit();
		AdviseActivity advise = open(AdviseActivity.class, new Intent().putExtra("user", USER));
		advise.findViewById(R.id.cmdEntrar).performClick();
		assertEquals(LoadDataActivity.class.getName(), next(advise).getComponent().getClassName());

		settings().edit().putBoolean(USER + "-sellpointsDown", true).commit();
		advise.findViewById(R.id.cmdEntrar).performClick();
		Intent home = next(advise);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(USER, home.getStringExtra("user"));
	}

	@Test
	public void loadDataFillsEveryTableFromTheServerMovesTheTimestampsAndOpensHome() {
		// The served list holds 3 products, since 250 more give 253 in the paging test. The
		// product table ending with 3 rows therefore shows that this stored 2019 row is gone after
		// the load.
		insert("product", "nid", "6001", "node_title", "Pan de un listado retirado", "version_listado", "2019");
		LoadDataActivity activity = loadData();

		assertEquals(HomeActivity.class.getName(), awaitNext(activity).getComponent().getClassName());
		assertEquals(3, count("product"));
		assertEquals(3, count("ean"));
		assertEquals(2, count("hotel"));
		assertEquals(2, count("sellpoint"));
		assertEquals(2, count("asociation"));
		// No table's timestamp is left at the initial '2000-01-01 00:00:00'. Every timestamp has
		// the "yyyy-MM-dd HH:mm:ss" digit shape.
		assertEquals(0, DatabaseUtils.queryNumEntries(new FaceOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(),
				"timestamp", "timestamp = '2000-01-01 00:00:00'"));
		assertEquals(0, DatabaseUtils.queryNumEntries(new FaceOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(),
				"timestamp", "timestamp not glob '[0-9][0-9][0-9][0-9]-[0-9][0-9]-[0-9][0-9] [0-9][0-9]:[0-9][0-9]:[0-9][0-9]'"));
		// Each of the five tables loaded has its own flag, and all five must end true.
		for (String flag : new String[] { "-productsDown", "-eansDown", "-hotelsDown", "-sellpointsDown", "-asociationsDown" })
			assertTrue(flag, settings().getBoolean(USER + flag, false));
	}

	@Test
	public void aVersionMessageIsShownBeforeTheDataLoads() {
		// An entry with estado 0 and an empty version only shows its message. Confirming it lets
		// the load go on to the home screen.
		serveVersion(0, "", "Hay un listado nuevo de productos");
		LoadDataActivity activity = loadData();

		messageDialog("Hay un listado nuevo de productos").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(HomeActivity.class.getName(), awaitNext(activity).getComponent().getClassName());
	}

	@Test
	public void anInactiveAppVersionDeniesAccess() {
		// The entry with estado 6 for version 1.0 denies access. After the message is confirmed,
		// the activity finishes without starting any screen, the settings are emptied, and the
		// user row is deleted. The cookie stored here proves that the settings are emptied.
		serveVersion(6, "1.0", "Esta versión ya no puede usarse");
		settings().edit().putString("cookie", "SESSFACE=1").commit();
		LoadDataActivity activity = loadData();

		messageDialog("Esta versión ya no puede usarse").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(activity::isFinishing);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(settings().getAll().isEmpty());
		assertEquals(0, count("user"));
	}

	@Test
	public void outdatedVersionsWarnOnlyForStoredProductsOfThatListingAndForThisAppVersion() {
		// This stored product belongs to listing 2023 but to no other listing served below.
		insert("product", "nid", "6002", "node_title", "Pan de un listado antiguo", "version_listado", "2023");
		serveVersion(2, "2023", "Listado 2023 desactualizado");
		serveVersion(2, "2022", "Listado 2022 desactualizado");
		serveVersion(5, "1.0", "Actualice la aplicación");
		serveVersion(5, "0.9", "Versión 0.9 desactualizada");
		LoadDataActivity activity = loadData();

		// Of the four entries, only two warn: listing 2023, which a stored product has, and the
		// entry for version 1.0. Listing 2022 and version 0.9 raise nothing.
		until(() -> warnings().size() == 2);
		assertEquals(Arrays.asList("Listado 2023 desactualizado", "Actualice la aplicación"), warnings());
		// Every message dialog still showing is confirmed before the test waits for the home
		// screen. Wait panels are skipped.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && !(dialog instanceof ProgressDialog))
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(HomeActivity.class.getName(), awaitNext(activity).getComponent().getClassName());
	}

	/**
	 * Collects the messages of every dialog shown so far, closed or not, leaving out
	 * ProgressDialog wait panels.
	 */
	private static List<String> warnings() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (!(dialog instanceof ProgressDialog))
				messages.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return messages;
	}

	@Test
	public void aFailedProductPageStoresTheFlagFalseKeepsTheOldTimestampAndGoesOn() {
		// The first product's ean field is removed from a copy. The load still reaches home, and
		// productsDown is stored as false: the default of true in the check would mask a missing
		// key. eansDown is still true, and the product timestamp keeps its initial value.
		JsonArray broken = new JsonParser().parse(products.toString()).getAsJsonArray();
		broken.get(0).getAsJsonObject().remove("ean");
		server.data.add("products", broken);

		assertEquals(HomeActivity.class.getName(), awaitNext(loadData()).getComponent().getClassName());
		assertEquals(false, settings().getBoolean(USER + "-productsDown", true));
		assertTrue(settings().getBoolean(USER + "-eansDown", false));
		assertEquals(1, DatabaseUtils.queryNumEntries(new FaceOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(),
				"timestamp", "tableName = 'product' and timestamp = '2000-01-01 00:00:00'"));
	}

	@Test
	public void eansChangedHalfAnHourAfterTheStoredTimeStillLoad() {
		FaceOpenHelper helper = new FaceOpenHelper(RuntimeEnvironment.getApplication());
		helper.createDataBaseIfNecessary();
		// With this later stored ean time, the load stores 2 ean rows, against the 3 that the full
		// load stores from the initial timestamp.
		helper.getWritableDatabase().execSQL("update timestamp set timestamp = '2024-03-02 09:30:00' where tableName = 'ean'");

		awaitNext(loadData());
		assertEquals(2, count("ean"));
	}

	@Test
	public void aVersionAnswerThatIsNoListGoesOnToTheProductsOnce() {
		// The versions answer is replaced with a plain string instead of an array. The load still
		// goes on, fills the product table with 3 rows and sets productsDown.
		server.data.addProperty("versions", "servicio en mantenimiento");
		LoadDataActivity activity = loadData();

		assertEquals(HomeActivity.class.getName(), awaitNext(activity).getComponent().getClassName());
		assertEquals(3, count("product"));
		assertTrue(settings().getBoolean(USER + "-productsDown", false));
	}

	@Test
	public void productsArePagedUntilAnEmptyPage() {
		// Appends 250 copies of the first product with nid values 20000 to 20249. All 253 rows
		// arrive only if the load keeps asking for further pages.
		JsonArray more = new JsonParser().parse(products.toString()).getAsJsonArray();
		for (int i = 0; i < 250; i++) {
			JsonObject product = new JsonParser().parse(products.get(0).toString()).getAsJsonObject();
			product.addProperty("nid", String.valueOf(20000 + i));
			more.add(product);
		}
		server.data.add("products", more);

		awaitNext(loadData());
		assertEquals(253, count("product"));
	}
}
