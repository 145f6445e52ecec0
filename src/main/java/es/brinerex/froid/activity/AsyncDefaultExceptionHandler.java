package es.brinerex.froid.activity;

import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;

import es.brinerex.froid.R;
import es.brinerex.froid.async.AsyncExceptionHandler;
import es.brinerex.froid.exception.FroidWebServiceException;
import es.brinerex.froid.util.NetworkConnectionChecker;
import es.brinerex.froid.util.dialog.FroidExceptionAlertDialog;

/**
 * Basic exception handler for asynctasks
 */
public class AsyncDefaultExceptionHandler implements AsyncExceptionHandler {

    private final Activity activity;

    /**
     * Constructor. Inject instance is possible
     *
     * @param activity that implements the handler
     * @param context application context
     */
    @Inject
    public AsyncDefaultExceptionHandler(Activity activity, Context context) {
        // An embedded child activity is replaced by its parent, so the error dialog and the string
        // lookups use the hosting activity. The context argument is not kept.
        if (activity.getParent() != null)
            this.activity = activity.getParent();
        else
            this.activity = activity;
    }

    /**
     * Manage exception thrown by asynctasks. By default it shows a dialog with the exception message
     *
     * @param e exception thrown to manage
     */
    public void handleAsyncTaskException(Exception e) {
        String message = generateExceptionMessage(e);

        FroidExceptionAlertDialog errorDialog = new FroidExceptionAlertDialog(activity, message,
                true);
        errorDialog.show();
    }

    /**
     * Generate message to show in dialog when exception occurs
     *
     * @param e Exception thrown when async task executes
     * @return A string that identifies de exception occurred
     */
    private String generateExceptionMessage(Exception e) {
        String message = activity.getString(R.string.undefined_error_message);

        // Lack of network takes precedence: while offline the connection message is shown even for
        // a FroidWebServiceException. Only that exception type shows its own text; anything else
        // gets the generic message.
        if (!NetworkConnectionChecker.isNetworkAvailable(activity))
            message = activity.getString(R.string.connection_error);
        else if (e instanceof FroidWebServiceException)
            message = e.getMessage();
        return message;
    }
}
