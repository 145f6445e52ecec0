/*
 * Checks logging in on EmailActivity against the server that Server.start starts once for the
 * whole class. logIn grants the phone state permission, sets the device id the telephony service
 * reports, and builds the screen. It then fills in the mail and password and clicks enter. Tests
 * wait for the started screen with awaitNext or for a message dialog, then check the locally
 * stored user row, the stored session cookie, or the server's device rows through Server.count.
 */
package com.brinerex.face.online;

import static com.brinerex.face.browse.Screens.insert;
import static com.brinerex.face.browse.Screens.awaitMessageDialog;
import static com.brinerex.face.browse.Screens.awaitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerex.face.R;
import com.brinerex.face.activity.AdviseActivity;
import com.brinerex.face.activity.EmailActivity;
import com.brinerex.face.activity.LoadDataActivity;
import com.brinerex.face.database.FaceOpenHelper;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: logging in against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Runs once per class, so every test here talks to the same server data.
	 */
	@BeforeClass
	public static void startServer() throws IOException {
		Server.start();
	}

	private static EmailActivity logIn(String deviceId, String mail, String password) {
		Application app = RuntimeEnvironment.getApplication();
		// Grants READ_PHONE_STATE, the permission Android requires before the telephony service
		// hands out the device id set on the next line.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
		// Built without Screens.open, so the login work that the click starts is waited on by each
		// test.
		EmailActivity activity = Robolectric.buildActivity(EmailActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.email_text)).setText(mail);
		((EditText) activity.findViewById(R.id.password_text)).setText(password);
		activity.findViewById(R.id.cmdEntrar).performClick();
		return activity;
	}

	/**
	 * Waits for the first message dialog that is not a wait panel and checks it is still showing
	 * before reading its text.
	 */
	private static String dialogMessage() {
		AlertDialog dialog = awaitMessageDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** The stored content and association visibility of the user, as "content,associations". */
	private static String visibility(String mail) {
		// Reads the first row for the mail. The assertion fails if no user row was stored.
		Cursor user = new FaceOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
				"select content_visibility, asociations_visibility from user where userMail = ?", new String[] { mail });
		assertTrue(user.moveToFirst());
		return user.getInt(0) + "," + user.getInt(1);
	}

	@Test
	public void memberWithAnAllowedDeviceGoesOnToLoadData() {
		Intent next = awaitNext(logIn("351000000000001", "socio@face.test", "celiaco1"));

		assertEquals(LoadDataActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("socio@face.test", next.getStringExtra("user"));
		// Both visibility flags are stored as 1 for this member.
		assertEquals("1,1", visibility("socio@face.test"));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("face_preferences", 0)
				.getString("cookie", "").startsWith("SESSFACE="));
	}

	@Test
	public void aPlusAddressedMemberIsFoundByItsDeviceAndGoesOnToLoadData() {
		// A mail with a "+" part still logs in, as long as it comes with this device id.
		Intent next = awaitNext(logIn("351000000000003", "ana+gluten@face.test", "celiaco3"));

		assertEquals(LoadDataActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aPendingMemberWithAnAllowedDeviceHasAssociationContentHiddenAndIsAdvised() {
		Intent next = awaitNext(logIn("351000000000004", "pendiente@face.test", "celiaco4"));

		assertEquals(AdviseActivity.class.getName(), next.getComponent().getClassName());
		// The content flag is 1 and the associations flag is 0, and the login leads to
		// AdviseActivity instead of loading data.
		assertEquals("1,0", visibility("pendiente@face.test"));
	}

	@Test
	public void aNewDeviceIsAddedAsNotAllowedAndThenOnlyUpdatedBothLeadingToTheAdvice() throws IOException {
		// Builds a device id that changes from run to run. For example, a nanoTime ending in
		// 1234567 gives "351000001234567". The first login therefore meets a device the server has
		// not stored, and the second login uses the same id.
		String device = "35100000" + System.nanoTime() % 10000000;
		Intent next = awaitNext(logIn(device, "socio@face.test", "celiaco1"));
		assertEquals(AdviseActivity.class.getName(), next.getComponent().getClassName());
		// Exactly one device row with this id exists after the first login, marked activo "No".
		assertEquals(1, Server.count("devices", "id_telefono", device, "activo", "No"));

		next = awaitNext(logIn(device, "socio@face.test", "celiaco1"));
		assertEquals(AdviseActivity.class.getName(), next.getComponent().getClassName());
		// After the second login there is still exactly one row with this id, now carrying the
		// mail as its title.
		assertEquals(1, Server.count("devices", "id_telefono", device, "title", "socio@face.test"));
	}

	@Test
	public void aWrongPasswordShowsTheAuthenticationError() {
		logIn("351000000000001", "socio@face.test", "wrong");

		// The expected text comes from the app's authentication_error string.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.authentication_error), dialogMessage());
	}

	@Test
	public void anExpiredPasswordShowsTheChangePopup() {
		logIn("351000000000002", "caducada@face.test", "celiaco2");

		// Only the start of the message is checked.
		assertTrue(dialogMessage().startsWith("La contraseña ha caducado."));
	}

	/** J2: no network. */
	@Test
	public void offlineAStoredUserIsWarnedOfOldDataAndGoesOnWhileAnUnknownOneIsStopped() {
		Application app = RuntimeEnvironment.getApplication();
		// Setting no active network makes the device offline for this test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Only this user is stored locally. The second login below uses a mail with no stored row.
		insert("user", "userMail", "socio@face.test", "content_visibility", 1, "asociations_visibility", 1);

		EmailActivity stored = logIn("351000000000001", "socio@face.test", "celiaco1");
		// The message ends with the initial timestamp, since nothing has been loaded yet.
		assertEquals("No dispone de conexión. Tenga en cuenta que puede consultar información desactualizada. "
				+ "Ultima actualización: 2000-01-01 00:00:00", dialogMessage());
		// Confirming the warning lets the stored user go on to LoadDataActivity without a network.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoadDataActivity.class.getName(), awaitNext(stored).getComponent().getClassName());

		// An unknown mail offline gets the first-login message. The test checks only that message.
		logIn("351000000000001", "nuevo@face.test", "celiaco1");
		assertEquals("La primera vez que inicia sesión con un usuario necesita conexión a internet.", dialogMessage());
	}
}
