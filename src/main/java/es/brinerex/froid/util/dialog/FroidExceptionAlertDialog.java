package es.brinerex.froid.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import es.brinerex.froid.R;

/**
 * Error dialog with the library's error title and a close button. When finishActivity is true,
 * closing the dialog also finishes the activity that shows it.
 */
public class FroidExceptionAlertDialog {

	private final AlertDialog dialog;

	public FroidExceptionAlertDialog(Activity activity, String message) {
		this(activity, message, Boolean.FALSE);
	}

	public FroidExceptionAlertDialog(final Activity activity, String message, final Boolean finishActivity) {
		dialog = new AlertDialog.Builder(activity).setTitle(R.string.error_dialog_title)
				.setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int id) {
						dialogInterface.dismiss();
						if (finishActivity)
							activity.finish();
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}
}
