/*
 * Robolectric tests that the help screens open from their callers. Login help leads to register
 * help, where each of the two mail entries starts a chooser wrapping a message/rfc822 send intent.
 * Home help leads to AyudaActivity, which shows its section text.
 */
package com.brinerex.face.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brinerex.face.R;
import com.brinerex.face.database.FaceOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

	@Test
	public void loginHelpOpensRegisterHelpWhoseMailEntriesOpenAChooser() {
		EmailActivity login = Robolectric.buildActivity(EmailActivity.class).setup().get();
		login.findViewById(R.id.ayuda).performClick();
		Intent help = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterHelpActivity.class.getName(), help.getComponent().getClassName());

		// The recorded intent is fed back into buildActivity, so the help screen starts with
		// exactly what the login screen sent.
		RegisterHelpActivity screen = Robolectric.buildActivity(RegisterHelpActivity.class, help).setup().get();
		TextView face1 = (TextView) screen.findViewById(R.id.face1);
		assertEquals("Escribir a la federación", face1.getText().toString());
		// This checks only that some typeface is set, not which font it is.
		assertNotNull(face1.getTypeface());
		for (int entry : new int[] { R.id.face1, R.id.face2 }) {
			screen.findViewById(entry).performClick();
			// getNextStartedActivity consumes each recorded intent, so the second loop pass sees
			// only the intent started by face2's click.
			Intent chooser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("message/rfc822", mail.getType());
		}
	}

	@Test
	public void homeHelpOpensAyudaWithItsTexts() {
		// The database is created first so that HomeActivity can read it when it starts. The user
		// extra matches what the other tests put when opening the home screen.
		new FaceOpenHelper(RuntimeEnvironment.getApplication()).createDataBaseIfNecessary();
		Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("user", "ana@example.org");
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		activity.findViewById(R.id.cmdAyuda).performClick();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(AyudaActivity.class.getName(), help.getComponent().getClassName());

		AyudaActivity screen = Robolectric.buildActivity(AyudaActivity.class, help).setup().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ayuda_els),
				((TextView) screen.findViewById(R.id.textview_section_els_1)).getText().toString());
	}
}
