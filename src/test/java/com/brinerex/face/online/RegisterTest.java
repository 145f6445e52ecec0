/*
 * Drives the registration screen under Robolectric against a loopback JSON web service, which
 * WebServiceStandIn runs and Server reads. Each test opens RegisterActivity by clicking the
 * register link on EmailActivity and waits until the association spinner has an adapter. It then
 * fills in the form or leaves it empty, and checks the resulting alert, toast, next activity or
 * the records the server holds. The server's data outlives each test. So the full-form test builds
 * a new mail from System.nanoTime, and the empty-list test restores the groups entry in a finally
 * block.
 */
package com.brinerex.face.online;

import static com.brinerex.face.browse.Screens.awaitNext;
import static com.brinerex.face.browse.Screens.follow;
import static com.brinerex.face.browse.Screens.next;
import static com.brinerex.face.browse.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinerex.face.R;
import com.brinerex.face.activity.AdviseActivity;
import com.brinerex.face.activity.EmailActivity;
import com.brinerex.face.activity.RegisterActivity;
import com.google.gson.JsonElement;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import webservice.WebServiceStandIn;

/** J3: registering from the login screen's link, against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Alert text for empty required fields; expected both for an untouched form and for a form
	 * whose spinner has no associations.
	 */
	private static final String MISSING = "Los campos marcados con * son obligatorios, por favor rellenelos antes de enviar.";

	/**
	 * Runs before any activity is built, so the server is already listening when the first screen
	 * requests the association list.
	 */
	@BeforeClass
	public static void startServer() throws IOException {
		Server.start();
	}

	/**
	 * Opens the register screen as a user would: a click on the login screen's link, then
	 * follow(next(login)) to get the RegisterActivity. It returns only after the spinner has an
	 * adapter, because callers count and select its entries.
	 */
	private static RegisterActivity openFromLogin() throws ClassNotFoundException {
		EmailActivity login = Robolectric.buildActivity(EmailActivity.class).setup().get();
		login.findViewById(R.id.register_link).performClick();
		RegisterActivity register = follow(next(login));
		until(() -> ((Spinner) register.findViewById(R.id.asociaciones_list)).getAdapter() != null);
		return register;
	}

	/**
	 * Fills every field, picks the entry at index 2 and ticks the privacy box, then taps register
	 * and returns at once; each caller waits for the outcome itself.
	 */
	private static void fill(RegisterActivity register, String mail) {
		((EditText) register.findViewById(R.id.email_text)).setText(mail);
		((EditText) register.findViewById(R.id.password_text)).setText("celiaco9");
		((EditText) register.findViewById(R.id.nombre_text)).setText("Marta");
		((EditText) register.findViewById(R.id.apellidos_text)).setText("Ruiz");
		((Spinner) register.findViewById(R.id.asociaciones_list)).setSelection(2);
		((CheckBox) register.findViewById(R.id.privacity)).setChecked(true);
		register.findViewById(R.id.cmdRegistrar).performClick();
	}

	/**
	 * Covers the whole success path: three associations are offered and an empty submit is
	 * refused. A complete submit then opens AdviseActivity, and the server ends up with an active
	 * device and a user whose groups contain 12.
	 */
	@Test
	public void aFullFormCreatesTheUserJoinsTheAssociationAddsTheDeviceAndOpensTheAdvice() throws Exception {
		RegisterActivity register = openFromLogin();
		Spinner associations = (Spinner) register.findViewById(R.id.asociaciones_list);
		// Three entries; index 2, the Seville association, is the one fill selects.
		assertEquals(3, associations.getAdapter().getCount());
		assertEquals("Asociación de Celíacos de Sevilla", ((TextView) associations.getAdapter().getView(2, null, associations)).getText().toString());

		// An empty form must bring up the missing-fields alert; it is dismissed before the form is
		// filled.
		register.findViewById(R.id.cmdRegistrar).performClick();
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MISSING, ((TextView) missing.findViewById(android.R.id.message)).getText().toString());
		missing.dismiss();

		// Each run gets a new mail because the server keeps users in memory across tests, and a
		// repeated mail gets the in-use answer (see the last test).
		String mail = "alta" + System.nanoTime() + "@face.test";
		fill(register, mail);
		assertEquals(AdviseActivity.class.getName(), awaitNext(register).getComponent().getClassName());
		assertEquals(1, Server.count("devices", "title", mail, "activo", "Si"));
		// Unlike the device count, the membership count is polled, so it may reach the server
		// after AdviseActivity has started.
		until(() -> {
			try {
				return Server.count("users", "mail", mail, "groups", "12") == 1;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		// Preferences are read through the activity's RoboGuice injector.
		SharedPreferences settings = RoboGuice.getInjector(register).getInstance(SharedPreferences.class);
		until(() -> mail.equals(settings.getString("user", null)));
		// The password typed by fill must not appear among any of the stored values.
		assertFalse(settings.getAll().containsValue("celiaco9"));
	}

	@Test
	public void withNoAssociationListARegisterTapAsksForTheMissingFields() throws Exception {
		// Server.start hands back the running server, whose data is changed in place. The original
		// groups element is kept so it can be restored for later tests.
		WebServiceStandIn server = Server.start();
		JsonElement groups = server.data.get("groups");
		// A plain string in place of the list leaves the spinner with zero entries.
		server.data.addProperty("groups", "servicio en mantenimiento");
		try {
			RegisterActivity register = openFromLogin();
			assertEquals(0, ((Spinner) register.findViewById(R.id.asociaciones_list)).getAdapter().getCount());
			register.findViewById(R.id.cmdRegistrar).performClick();
			assertEquals(MISSING, ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		} finally {
			server.data.add("groups", groups);
		}
	}

	@Test
	public void aTakenMailGivesTheInUseToast() throws Exception {
		RegisterActivity register = openFromLogin();
		// Uses a mail the test expects to be taken already.
		fill(register, "socio@face.test");

		// Polled, because fill returns right after the tap.
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("El email que intenta utilizar ya está en uso, pongase en contacto con su asociación.", ShadowToast.getTextOfLatestToast());
	}
}
