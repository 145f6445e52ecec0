/*
 * Robolectric tests of the login screen. Each test builds EmailActivity through its full setup
 * lifecycle, then checks one of three things: the static texts and visible fields, the browser
 * intent started by the lost-password link, or the dialog raised by an invalid email.
 */
package com.brinerex.face.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerex.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {

	@Test
	public void loginScreenStartsFromTheManifestWithItsFields() {
		// setup() runs the lifecycle through to a visible window, so the layout is inflated and
		// isShown can return true for the fields.
		EmailActivity activity = Robolectric.buildActivity(EmailActivity.class).setup().get();

		assertEquals("¿Ha olvidado su contraseña?", ((TextView) activity.findViewById(R.id.lost_password_link)).getText().toString());
		assertEquals("Registrarse", ((TextView) activity.findViewById(R.id.register_link)).getText().toString());
		assertEquals("versión 1.0", ((TextView) activity.findViewById(R.id.version_name)).getText().toString());
		assertTrue(activity.findViewById(R.id.email_text).isShown());
		assertTrue(activity.findViewById(R.id.password_text).isShown());
	}

	@Test
	public void lostPasswordLinkOpensThePasswordPageInTheBrowser() {
		EmailActivity activity = Robolectric.buildActivity(EmailActivity.class).setup().get();
		activity.findViewById(R.id.lost_password_link).performClick();

		// getNextStartedActivity pops the intent that the click recorded, without launching a
		// browser. It returns null if nothing was started, which would fail on getAction.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://service-portal.example/user/password", browser.getDataString());
	}

	@Test
	public void invalidEmailShowsItsDialog() {
		EmailActivity activity = Robolectric.buildActivity(EmailActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.email_text)).setText("not-a-mail");

		// getLatestAlertDialog returns the last alert dialog Robolectric saw created, which here
		// must be the validation dialog for the malformed address.
		activity.findViewById(R.id.cmdEntrar).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No es un email o está vacio.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}
