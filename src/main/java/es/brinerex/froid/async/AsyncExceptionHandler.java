package es.brinerex.froid.async;

/**
 * Notifies exception raised in async task to implementations
 */
public interface AsyncExceptionHandler {

    /**
     * Notifies an exception (that inherits of Exception) to manage that
     *
     * @param e Exception raised
     * @param <E> Class of the exception as it is defined in implementations
     */
    public <E extends Exception> void handleAsyncTaskException(E e);
}
