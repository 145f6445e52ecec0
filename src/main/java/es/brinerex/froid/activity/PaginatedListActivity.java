package es.brinerex.froid.activity;

import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Injector;

import es.brinerex.froid.async.AsyncPaginatedTask;
import es.brinerex.froid.async.WaitPanelDefaultBehavior;
import es.brinerex.froid.util.adapter.PaginatedListAdapter;
import es.brinerex.froid.util.pagination.Paginator;
import es.brinerex.froid.util.pagination.PaginationScrollListener;

import java.util.Collection;

/**
 * This is an basic implementation to build paginated list activities. Developers only have to implement
 *  * a subclass of {@link AsyncPaginatedTask} to get the next data
 *  * extends {@link PaginatedListAdapter} to customize the data view, filter data or anything
 *  * specifies the number of items to load by page in {@link #configureNumberOfItemsPerPage()}
 *  * implements {@link #generateListOfItems()} as the start/empty collection if any
 *  * and {@link #generateCustomListAdapter(java.util.Collection)}
 *
 * @param <C> The type of element to load in the list
 */
public abstract class PaginatedListActivity<C extends Collection> extends AsyncListActivity<C> {

    @Inject
    protected Injector injector;
    @Inject
    private WaitPanelDefaultBehavior waitPanelBehavior;

    private PaginatedListAdapter listAdapter;
    private AsyncPaginatedTask asyncTaskToExecute;
    private Collection listOfItems;

    private Integer itemsPerPage;

    private Integer maxTotalItems;
    private Integer currentPosition;
    private boolean lockLoadingMore;
    private boolean noMorePagination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLockLoadingMore(false);
        // Page size must be known before the first executeAsyncTask, which builds the Paginator
        // from it and later compares page sizes against it.
        this.itemsPerPage = this.configureNumberOfItemsPerPage();
        this.currentPosition = 0;
        // The collection is created before the adapter, because the adapter is built around it.
        this.listOfItems = generateListOfItems();
        configurePaginationListView();

        // The task must exist before executeAsyncTask, which sets its listener and pagination and
        // runs it.
        this.asyncTaskToExecute = injectInstanceOfAsyncTaskForPagination();
        this.executeAsyncTask();
    }

    private void configurePaginationListView() {
        this.listAdapter = generateCustomListAdapter(listOfItems);
        getListView().setAdapter(listAdapter);
        getListView().setOnScrollListener(new PaginationScrollListener(this));
    }

    /**
     * Execute the asynctask by pages. After it executes will call to {@link AsyncPaginatedTask #call}
     */
    public final void executeAsyncTask() {
        // The panel and the lock are set first. The early-exit branch undoes both at once; on the
        // task branch loadDataFromAsyncTask clears them.
        this.waitPanelBehavior.startWaitPanel();
        this.setLockLoadingMore(true);
        // The first request (position 0) always runs. Later requests stop once a short page has
        // been seen.
        if (this.currentPosition != 0 && this.isNoMorePagination()){
            this.waitPanelBehavior.dismissWaitPanel();
            this.setLockLoadingMore(false);
        } else {
            // The offset is the number of items already in the adapter, so each page continues
            // where the list ends. For example, after two full pages of 20, the count 40 is passed
            // together with 20.
            this.asyncTaskToExecute.setPaginationParameters(new Paginator(listAdapter.getCount(),
                    this.itemsPerPage));
            this.asyncTaskToExecute.setListener(this);
            this.asyncTaskToExecute.execute();
        }
    }

    /**
     * When the asynctask ends, loads the new data in the list
     *
     * @param newListOfElements new elements to add to the list
     */
    public void loadDataFromAsyncTask(C newListOfElements) {
        // Order on success: dismiss the panel, check for the last page, append, refresh, restore
        // the scroll position, then unlock.
        this.waitPanelBehavior.dismissWaitPanel();
        this.isLastPaginationAttempt(newListOfElements.size());
        this.listAdapter.addNewElements(newListOfElements);

        this.listAdapter.notifyDataSetChanged();
        this.setListAdapter(listAdapter);
        // Restores the scroll to currentPosition. It starts at 0 and changes only through
        // setCurrentPosition.
        getListView().setSelection(this.getCurrentPosition());
        this.setLockLoadingMore(false);
    }

    /**
     * A page shorter than itemsPerPage marks the end. A page of exactly itemsPerPage does not, so
     * one more request is made. With 20 per page, 45 items end after pages 20, 20, 5; 40 items end
     * only after an empty third page.
     */
    private void isLastPaginationAttempt(Integer numberOfElements) {
        if (numberOfElements < this.itemsPerPage)
            this.setNoMorePagination(true);
    }

    /**
     * True while a page request is in flight. Callers can check it before triggering another load.
     */
    public final boolean isLockLoadingMore() {
        return lockLoadingMore;
    }

    public final void setLockLoadingMore(boolean lockLoadingMore) {
        this.lockLoadingMore = lockLoadingMore;
    }

    public final void setCurrentPosition(Integer currentPosition) {
        this.currentPosition = currentPosition;
    }

    public final Integer getCurrentPosition() {
        return this.currentPosition;
    }

    public final Integer getMaxTotalItems() {
        return maxTotalItems;
    }

    public final void setMaxTotalItems(int maxTotalItems) {
        this.maxTotalItems = maxTotalItems;
    }

    public boolean isNoMorePagination() {
        return this.noMorePagination;
    }

    public void setNoMorePagination(boolean noMorePagination) {
        this.noMorePagination = noMorePagination;
    }

    /**
     * Configure the instance of {@link AsyncPaginatedTask} to use to query in background
     *
     * @return AsyncTask that performs the pagination loading
     */
    public abstract AsyncPaginatedTask injectInstanceOfAsyncTaskForPagination();

    /**
     * Defines the number of elements to query in each asynctask in the pagination
     *
     * @return number of items to query
     */
    public abstract Integer configureNumberOfItemsPerPage();

    /**
     * Generates an empty collection to include the elements
     *
     * @return empty collection
     */
    public abstract Collection generateListOfItems();

    /**
     * Generates an instance of {@link PaginatedListAdapter} to load the new elements in the list
     *
     * @param listOfElements a collection of the essential elements
     * @return PaginatedListAdapter a list adapter with the elements of the list
     */
    public abstract PaginatedListAdapter generateCustomListAdapter(Collection listOfElements);
}
