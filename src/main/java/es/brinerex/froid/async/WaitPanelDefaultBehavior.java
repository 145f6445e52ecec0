package es.brinerex.froid.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.inject.Inject;

import es.brinerex.froid.R;

/**
 * Default implementation of wait panel behavior. It shows a progress dialog
 *
 */
public class WaitPanelDefaultBehavior implements WaitPanelBehavior {

    private ProgressDialog progressDialog;
    private final Activity activity;
    private String loadingMessage;

    /**
     * Constructor, can be injected
     *
     * @param context Context to get the string resource R.string.loading_message
     * @param activity to show the progress dialog
     */
    @Inject
    public WaitPanelDefaultBehavior(Context context, Activity activity) {
        this.activity = activity;
        // Resolved once at construction. setWaitPanelMessage replaces it for later starts only.
        this.loadingMessage = context.getString(R.string.loading_message);
    }

    /**
     * Hide the wait panel
     */
    @Override
    public void dismissWaitPanel() {
        this.progressDialog.dismiss();
    }

    /**
     * Shows the progress dialog.
     */
    @Override
    public void startWaitPanel() {
        // Each start creates a new dialog, on the parent when the activity is embedded. Only the
        // latest one is kept, so dismissWaitPanel closes that one and must follow a
        // startWaitPanel.
        this.progressDialog = new ProgressDialog(activity.getParent() != null ? activity.getParent()
                : activity);
        progressDialog.setMessage(loadingMessage);
        progressDialog.show();
    }

    /**
     * Sets the message of the wait panel
     */
    @Override
    public void setWaitPanelMessage(String waitPanelMessage) {
        this.loadingMessage = waitPanelMessage;

    }

}
