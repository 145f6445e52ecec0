package es.brinerex.froid.async;

/**
 * Listener for asynctasks in the default implementation of froid
 *
 * @param <C> Collection to load for asynctask to perform
 */
public interface AsyncActivityListener<C> {

    /**
     * The asynctasks notifies this method when data is loaded. The
     * implementations should load the data in the activity.
     *
     * @param responseEntityData Entity model with the information to load
     */
    public void loadDataFromAsyncTask(C responseEntityData);

    /**
     * Handles the exception thrown in async tasks as it is defined in implementations
     * 
     * @param e Exception thrown when async task execute
     */
    public void handleAsyncTaskException(Exception e);
}
