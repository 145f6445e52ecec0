package es.brinerex.froid.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;

import es.brinerex.froid.R;
import es.brinerex.froid.exception.FroidException;
import es.brinerex.froid.util.NetworkConnectionChecker;
import es.brinerex.froid.util.dialog.FroidExceptionAlertDialog;

import roboguice.util.RoboAsyncTask;

/**
 * This class enables the async tasks to show an indeterminate bar while it executes.
 * After ends, the result is notified to the listener
 *
 *
 * @param <ResultT> Result of the execute of {@link AsyncTaskWithWaitPanel}
 */
public abstract class AsyncTaskWithWaitPanel<ResultT> extends RoboAsyncTask<ResultT> {

    private static final String LOG_TAG = "AsyncTaskWithWaitPanel";

    @Inject
    protected Activity activity;

    @Inject
    protected ProgressDialog progressDialog;

    private String loadingMessage;

    protected AsyncTaskWithWaitPanel(Context context) {
        super(context);
    }

    /**
     * Show the wait panel before execute the asynctasks
     */
    @Override
    protected void onPreExecute() {
        // A message given through setLoadingMessage takes precedence. The resource default is
        // loaded only when none was set, and is then kept for later runs.
        if (loadingMessage == null)
            loadingMessage = activity.getString(R.string.loading_message);
        progressDialog.setMessage(loadingMessage);
        progressDialog.show();
    }

    /**
     * Dismiss the wait panel when asynctask execution ends
     */
    @Override
    protected void onFinally() throws RuntimeException {
        // Runs after either onSuccess or onException, so the dialog closes on both paths.
        progressDialog.dismiss();
    }

    @Override
    /**
     * Handle the exception
     */
    protected void onException(Exception e) throws RuntimeException {
        // Logged before the user message is chosen, because that message may replace the cause
        // with generic text.
        Log.e(LOG_TAG, "Exception", e);

        String message = generateMessageForAlertDialog(e);
        FroidExceptionAlertDialog errorDialog = new FroidExceptionAlertDialog(activity, message, Boolean.TRUE);
        errorDialog.show();
    }

    /**
     * Generate the message to show in the alert dialog if some exception occurs
     *
     * @param e Exception generates the message
     * @return Message to show
     */
    private String generateMessageForAlertDialog(Exception e) {
        String message = activity.getString(R.string.undefined_error_message);

        // Offline message first, then a FroidException's own text, otherwise the generic message.
        // A FroidWebServiceException falls into the generic case.
        if (!NetworkConnectionChecker.isNetworkAvailable(activity))
            message = activity.getString(R.string.connection_error);
        else if (e instanceof FroidException)
            message = e.getMessage();
        return message;
    }

    /**
     * Configure the behavior and the content of the wait panel. By default a message is
     * shown. If you need other component, extends {@link AsyncTaskWithWaitPanel} and override this method
     *
     * @param loadingMessage Message to show in wait panel
     */
    public void setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
    }

    /**
     * Implement this to generate an object with the result to notify to the listener
     *
     * @return Object with the result
     * @throws Exception When async task fails to execute any reason
     */
    public abstract ResultT call() throws Exception;
}
