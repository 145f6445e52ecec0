package es.brinerex.froid.async;

import android.content.Context;

import es.brinerex.froid.util.pagination.Paginator;

import java.util.Collection;

/**
 * Async tasks for paginated lists. They are designed as handle of {@link FroidAsyncTask}. It connects
 * with the list activities and load the data or manage the exception using the listener (that extends
 * {@link AsyncActivityListener}) defined.
 *
 * @see es.brinerex.froid.activity.PaginatedListActivity List to use this kind of asynctasks
 *
 * @param <C> Collection to load new data when asynctask ends
 */
public abstract class AsyncPaginatedTask<C extends Collection> extends FroidAsyncTask<C> {

    /**
     * Set by PaginatedListActivity before every execute and null until then. call()
     * implementations should read it only after setPaginationParameters.
     */
    protected Paginator paginationParameters;

    /**
     * Mandatory constructor for asynctasks. (See {@link FroidAsyncTask})
     *
     * @param context Context to create
     */
    protected AsyncPaginatedTask(Context context) {
        super(context);
    }

    public Paginator getPaginationParameters() {
        return paginationParameters;
    }

    public void setPaginationParameters(Paginator paginationParameters) {
        this.paginationParameters = paginationParameters;
    }

    /**
     * Implement this to get the new items from server and return them
     *
     * @return List of the new elements
     * @throws Exception When async task fails to execute any reason
     */
    @Override
    public abstract C call() throws Exception;
}
