package es.brinerex.froid.async;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;

import roboguice.util.RoboAsyncTask;

/**
 * Basic class to define the asynctasks for Froid as roboguice requires. The
 * results and exceptions are notified to the listener.
 *
 * @param <C>
 *            Object to load when the activity views the results
 */
public abstract class FroidAsyncTask<C> extends RoboAsyncTask<C> {

    protected AsyncActivityListener<C> listener;

    @Inject
    protected FroidAsyncTask(Context context) {
        super(context);
    }

    /**
     * Double checked of listener property is not null
     */
    @Override
    protected void onPreExecute() {
        // Fails before call() runs, so no background work is done when there is nowhere to deliver
        // its result.
        if (this.listener == null)
            throw new IllegalArgumentException("listener is necessary. You must "
                    + "set it using the setListener method before execute the asynctask");
    }

    /**
     * Notifies to the listener of the activity when success.
     */
    @Override
    protected void onSuccess(C domainEntity) throws Exception {
        // Success and failure both go only to the listener. Showing anything to the user is the
        // listener's responsibility.
        this.listener.loadDataFromAsyncTask(domainEntity);
    }

    /**
     * Manage exception to generate the results to notify at the callback method.
     * The notification of the exception (message to the user) is the activity
     * responsibility.
     *
     * @param e
     *            Exception thrown in execute
     */
    @Override
    protected void onException(Exception e) throws RuntimeException {
        // Logged here because listeners may show only a short message and drop the stack trace.
        Log.e("FroidAsyncTask", "Error while processing an async task", e);
        this.listener.handleAsyncTaskException(e);
    }

    public AsyncActivityListener<C> getListener() {
        return listener;
    }

    public void setListener(AsyncActivityListener<C> listener) {
        this.listener = listener;
    }
}
