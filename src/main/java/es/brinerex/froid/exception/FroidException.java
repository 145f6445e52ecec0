package es.brinerex.froid.exception;

/**
 * This exception is raised by WorkManagers methods and show the message generated in the
 * relative client.
 *
 */
public class FroidException extends Exception {

	private static final long serialVersionUID = 1L;

    /**
     * Constructor. The generated message in the service will be the message of the exception
     * @param message Message
     */
    public FroidException(String message, Throwable parentException) {
        // The message is shown to the user as it is by the async error handlers, so it should be
        // readable text.
        super(message, parentException);
    }

    public FroidException(String message) {
        super(message);
    }
}
