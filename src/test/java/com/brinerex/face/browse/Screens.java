package com.brinerex.face.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import com.brinerex.face.R;
import com.brinerex.face.database.FaceOpenHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: the database the app copies from its asset, rows put into it, screens opened as the
 * app opens them, and what their lists show.
 */
public final class Screens {

	/** Inserts one row into the app's database: the values are column, value pairs. */
	public static long insert(String table, Object... values) {
		FaceOpenHelper helper = new FaceOpenHelper(RuntimeEnvironment.getApplication());
		helper.createDataBaseIfNecessary();
		ContentValues row = new ContentValues();
		for (int i = 0; i < values.length; i += 2)
			row.put((String) values[i], String.valueOf(values[i + 1]));
		long id = helper.getWritableDatabase().insert(table, null, row);
		helper.close();
		return id;
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		idle();
		return activity;
	}

	/** Runs the main looper while the loaders' background queries come back. */
	public static void idle() {
		for (int i = 0; i < 10; i++)
			step();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, while the app's tasks talk to the web service. */
	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			step();
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** The next screen the activity starts, once the app's tasks have come back. */
	public static Intent awaitNext(Activity activity) {
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return next(activity);
	}

	/** The message dialog the app shows, once its tasks have come back (wait panels aside). */
	public static AlertDialog awaitMessageDialog() {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the screen that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
		return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	public static ListFragment list(FragmentActivity activity, int id) {
		return (ListFragment) activity.getSupportFragmentManager().findFragmentById(id);
	}

	/** Each row as "header|row|count", with the header only where it is shown (the count is kept hidden). */
	public static String rows(ListFragment fragment) {
		return rows(fragment.getListView());
	}

	public static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.append(text(row, R.id.header)).append('|').append(text(row, R.id.row)).append('|')
					.append(text(row, R.id.count)).append('\n');
		}
		return rows.toString();
	}

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		return view == null || view.getVisibility() == View.GONE ? "" : view.getText().toString();
	}

	public static void click(ListFragment fragment, int position) {
		ListView list = fragment.getListView();
		list.performItemClick(fragment.getListAdapter().getView(position, null, list), position, fragment.getListAdapter().getItemId(position));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static Fragment fragment(FragmentActivity activity, int id) {
		return activity.getSupportFragmentManager().findFragmentById(id);
	}
}
