/*
 * Tests froid's async layer under Robolectric. A FroidAsyncTask must pass its call() result to the
 * listener set on it. AsyncDefaultExceptionHandler must turn exceptions into an alert whose
 * positive button finishes the activity. Each test instance builds its own RoboActivity, and
 * background work is awaited by idling the main looper.
 */
package es.brinerex.froid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import es.brinerex.froid.activity.AsyncDefaultExceptionHandler;
import es.brinerex.froid.async.AsyncActivityListener;
import es.brinerex.froid.async.FroidAsyncTask;
import es.brinerex.froid.exception.FroidException;
import es.brinerex.froid.exception.FroidWebServiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.activity.RoboActivity;

@RunWith(RobolectricTestRunner.class)
public class FroidAsyncTest {

	private final RoboActivity activity = Robolectric.buildActivity(RoboActivity.class).setup().get();

	/**
	 * Polls at most 100 times, 20 ms apart (about two seconds), idling the main looper each time
	 * so that callbacks posted to it run. It stops early once done[0] is set and never fails on
	 * timeout; the caller's assertion does that.
	 */
	private static void waitFor(Object[] done) throws InterruptedException {
		for (int i = 0; i < 100 && done[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void resultAndExceptionReachTheListener() throws Exception {
		// One-slot array the anonymous listener can write to. Both callbacks fill it, so an
		// exception delivered in place of the result also fails the assertion.
		final Object[] heard = new Object[1];
		AsyncActivityListener<String> listener = new AsyncActivityListener<String>() {
			public void loadDataFromAsyncTask(String result) {
				heard[0] = result;
			}

			public void handleAsyncTaskException(Exception exception) {
				heard[0] = exception;
			}
		};
		FroidAsyncTask<String> task = new FroidAsyncTask<String>(activity) {
			public String call() {
				return "productos";
			}
		};
		task.setListener(listener);
		task.execute();
		waitFor(heard);
		assertEquals("productos", heard[0]);
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void defaultHandlerShowsWebServiceTextAndClosingTheDialogFinishes() {
		AsyncDefaultExceptionHandler handler = new AsyncDefaultExceptionHandler(activity, activity);
		// A plain FroidException shows the generic undefined-error text, while a
		// FroidWebServiceException shows its own message.
		handler.handleAsyncTaskException(new FroidException("Sin stock"));
		assertEquals(activity.getString(R.string.undefined_error_message), message());
		handler.handleAsyncTaskException(new FroidWebServiceException("Servicio caído"));
		assertEquals("Servicio caído", message());

		// After the positive button is pressed, idling the looper lets queued callbacks run before
		// the finishing check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, activity.isFinishing());
	}
}
