package es.brinerex.froid.module;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import es.brinerex.froid.activity.AsyncDefaultExceptionHandler;
import es.brinerex.froid.async.AsyncExceptionHandler;
import es.brinerex.froid.async.WaitPanelBehavior;
import es.brinerex.froid.async.WaitPanelDefaultBehavior;

/**
 * Guice module which binds the {@link AsyncExceptionHandler} and {@link WaitPanelBehavior} interfaces.
 *
 */
public class AsyncModule extends AbstractModule {

    @Override
    protected void configure() {
        // Any class that injects AsyncExceptionHandler or WaitPanelBehavior receives these default
        // implementations.
        bind(AsyncExceptionHandler.class).to(AsyncDefaultExceptionHandler.class);
        bind(WaitPanelBehavior.class).to(WaitPanelDefaultBehavior.class);
    }

    /**
     * The wait panel injected into an AsyncTaskWithWaitPanel: a new dialog on the injecting activity.
     */
    @Provides
    ProgressDialog provideProgressDialog(Activity activity) {
        return new ProgressDialog(activity);
    }
}
