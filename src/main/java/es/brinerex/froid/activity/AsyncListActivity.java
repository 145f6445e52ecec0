package es.brinerex.froid.activity;

import es.brinerex.froid.R;
import es.brinerex.froid.async.AsyncActivityListener;
import es.brinerex.froid.exception.FroidException;
import es.brinerex.froid.util.NetworkConnectionChecker;
import es.brinerex.froid.util.dialog.FroidExceptionAlertDialog;

import roboguice.activity.RoboListActivity;

/**
 * Activity does not depend on "activity business logic", only draws a list of elements
 *  
 * @param <C> Collection that manage the list of elements
 */
public abstract class AsyncListActivity<C> extends RoboListActivity implements AsyncActivityListener<C> {

    /**
     * Manage exception thrown by asynctasks. By default it shows a dialog with the exception message
     *
     * @param e exception thrown to manage
     */
    public void handleAsyncTaskException(Exception e) {
        String message = generateExceptionMessage(e);

        FroidExceptionAlertDialog errorDialog = new FroidExceptionAlertDialog(this, message,
                Boolean.TRUE);
        errorDialog.show();
    }

    /**
     * Generate message to show in dialog when exception occurs
     *
     * @param e Exception thrown when async task executes
     * @return A string that identifies de exception occurred
     */
    private String generateExceptionMessage(Exception e) {
        String message = getString(R.string.undefined_error_message);

        // Same precedence as the other handlers: offline first, then the exception's own text.
        // FroidException and its subclasses expose their message. FroidWebServiceException does
        // not extend FroidException, so here it gets the generic message.
        if (!NetworkConnectionChecker.isNetworkAvailable(this))
            message = getString(R.string.connection_error);
        else if (e instanceof FroidException)
            message = e.getMessage();
        return message;
    }
}
