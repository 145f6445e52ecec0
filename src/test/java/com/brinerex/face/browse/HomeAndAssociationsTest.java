/*
 * Checks the home screen and the association screens under Robolectric, against rows put into the
 * app's database through Screens.insert. Each test inserts its rows first and then opens a screen
 * with Screens.open. It then reads what the screen shows through Screens.rows and Screens.text, or
 * reads the intent the screen started through Screens.next. The home helper stores a user row with
 * two visibility flags and opens HomeActivity for that user. The enabled helper turns the five
 * home buttons into one string, so a single assertion covers every button.
 */
package com.brinerex.face.browse;

import static com.brinerex.face.browse.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brinerex.face.R;
import com.brinerex.face.activity.AssociationActivity;
import com.brinerex.face.activity.AssociationsActivity;
import com.brinerex.face.activity.AssociationsSearchActivity;
import com.brinerex.face.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeAndAssociationsTest {

	/**
	 * insert stores each value as a string. The two int arguments go into the user's content and
	 * association visibility columns, and HomeActivity receives the same mail in its "user" extra.
	 */
	private static HomeActivity home(String user, int content, int asociations) {
		insert("user", "userMail", user, "content_visibility", content, "asociations_visibility", asociations);
		return open(HomeActivity.class, new Intent().putExtra("user", user));
	}

	/**
	 * The buttons are read in a fixed order: products, establishments, associations, scanner,
	 * help. For example, "00101" means only associations and help are enabled.
	 */
	private static String enabled(Activity home) {
		String enabled = "";
		for (int button : new int[] { R.id.cmdProductos, R.id.cmdEstablecimientos, R.id.cmdAsociaciones, R.id.cmdBarcodeScanner, R.id.cmdAyuda })
			enabled += home.findViewById(button).isEnabled() ? "1" : "0";
		return enabled;
	}

	@Test
	public void homeButtonsFollowTheUserFlagsAndOpenTheirScreens() {
		// With both flags set to 1, all five buttons are enabled, and the clicks below check where
		// three of them lead.
		HomeActivity both = home("ana@example.org", 1, 1);
		assertEquals("11111", enabled(both));
		both.findViewById(R.id.cmdProductos).performClick();
		// next takes the started intent off the shadow's queue, so each click is checked against
		// its own intent and not an earlier one.
		assertEquals("com.brinerex.face.activity.ProductsActivity", next(both).getComponent().getClassName());
		both.findViewById(R.id.cmdEstablecimientos).performClick();
		assertEquals("com.brinerex.face.activity.EstablishmentsActivity", next(both).getComponent().getClassName());
		both.findViewById(R.id.cmdAsociaciones).performClick();
		assertEquals(AssociationsActivity.class.getName(), next(both).getComponent().getClassName());

		// Flags 1,0 give "00101" and flags 0,0 give "00001". Help stays enabled in every case
		// shown, while the other four buttons depend on the flags.
		assertEquals("00101", enabled(home("eva@example.org", 1, 0)));
		assertEquals("00001", enabled(home("luis@example.org", 0, 0)));
	}

	@Test
	public void scannerWithoutCameraSaysSoAndWithCameraLooksUpTheCode() {
		// Only the first of the two codes scanned below gets an ean row.
		insert("ean", "id_ean", "8410000000011", "state", 1);
		HomeActivity home = home("ana@example.org", 1, 1);
		// No camera feature has been declared yet, so the click shows the no-autofocus message in
		// a dialog instead of starting a scan.
		home.findViewById(R.id.cmdBarcodeScanner).performClick();
		assertEquals(home.getString(R.string.mensaje_sin_autofocus), message(ShadowAlertDialog.getLatestAlertDialog()));

		// Both the camera and the autofocus features are declared before scanning. The test never
		// checks either feature on its own.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera.autofocus", true);
		for (String code : new String[] { "8410000000011", "8410000000028" }) {
			home.findViewById(R.id.cmdBarcodeScanner).performClick();
			// The scan is started for a result. receiveResult hands the code back to the home
			// screen in the SCAN_RESULT extra of a RESULT_OK answer.
			Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
			assertEquals("com.brinerex.face.SCAN", scan.getAction());
			shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
			// 8410000000011 ends in "11" and has the row inserted above, so it expects
			// product_found. 8410000000028 has no row, so it expects product_not_found.
			assertEquals(code.endsWith("11") ? home.getString(R.string.product_found) : home.getString(R.string.product_not_found),
					message(ShadowAlertDialog.getLatestAlertDialog()));
		}
	}

	/**
	 * Reads the text of the dialog's standard message view.
	 */
	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void associationsAreGroupedByRegionAndOpenTheirDetail() throws Exception {
		// insert returns the new row id. The detail screen must later receive this same id in its
		// idAsociacion extra.
		long celiacos = insert("asociation", "nid", "1", "node_title", "Celíacos de Madrid", "comunidad", "Madrid", "ciudad", "Madrid",
				"direccion", "Calle Mayor 1", "telefono_1", "911", "telefono_2", "922", "horario", "9 a 14",
				"correo_electronico_consultas", "info@example.org", "correo_electronico_altas", "null", "web", "celiacos.example");
		long sevilla = insert("asociation", "nid", "2", "node_title", "Celíacos de Sevilla", "comunidad", "Andalucía", "ciudad", "Sevilla",
				"web", "https://sevilla.example");
		// This row has no web value. It only shares its region with Sevilla, to show the region
		// header once for two rows.
		insert("asociation", "nid", "3", "node_title", "Celíacos de Cádiz", "comunidad", "Andalucía", "ciudad", "Cádiz");
		AssociationsActivity associations = open(AssociationsActivity.class, new Intent());
		// Rows are ordered by region and then by title. rows() leaves a hidden header empty, so
		// Andalucía heads only its first row, and the count column is empty on every row.
		assertEquals("Andalucía|Celíacos de Cádiz|\n|Celíacos de Sevilla|\nMadrid|Celíacos de Madrid|\n",
				rows(list(associations, R.id.asociations_fragment)));

		// Position 2 is the third line of the listing above, the Madrid row.
		click(list(associations, R.id.asociations_fragment), 2);
		AssociationActivity detail = follow(next(associations));
		assertEquals(celiacos, detail.getIntent().getLongExtra("idAsociacion", 0));
		assertEquals("Calle Mayor 1", text(detail, R.id.texto_direccion_asociacion));
		// The two phone columns are joined with " - ".
		assertEquals("911 - 922", text(detail, R.id.texto_telefono_asociacion));
		assertEquals("9 a 14", text(detail, R.id.texto_horario_asociacion));
		assertEquals(View.GONE, detail.findViewById(R.id.atlas_button).getVisibility());
		detail.findViewById(R.id.web_button).performClick();
		assertEquals("http://celiacos.example", next(detail).getDataString());
		// This detail screen is opened directly with the row id instead of through the list.
		AssociationActivity secure = open(AssociationActivity.class, new Intent().putExtra("idAsociacion", sevilla));
		secure.findViewById(R.id.web_button).performClick();
		assertEquals("https://sevilla.example", next(secure).getDataString());
	}

	@Test
	public void associationSearchListsMatchesAndToastsWhenNone() {
		insert("asociation", "nid", "2", "node_title", "Celíacos de Sevilla", "comunidad", "Andalucía", "ciudad", "Sevilla");
		// The search text is in upper case and still matches "Sevilla".
		AssociationsSearchActivity search = open(AssociationsSearchActivity.class, new Intent().putExtra("stringSearch", "SEVILLA"));
		assertEquals("Andalucía|Celíacos de Sevilla|\n", rows(list(search, R.id.asociations_search_fragment)));

		open(AssociationsSearchActivity.class, new Intent().putExtra("stringSearch", "BILBAO"));
		// The test only checks that some toast text appeared when nothing matches, not its
		// wording.
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
	}
}
