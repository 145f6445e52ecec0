package es.brinerex.froid.exception;

/**
 * This exception is thrown WebServiceManagers going to web service when bad behavior occurs.
 *
 */
public class FroidWebServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor. Defines the message of the exception to build the alerts to the user
     *
     * @param message Message of the exception
     */
    public FroidWebServiceException(String message, Throwable parentException) {
        // This class does not extend FroidException. AsyncDefaultExceptionHandler shows its
        // message, while the FroidException-based handlers show the generic error text.
        super(message, parentException);
    }

    public FroidWebServiceException(String message) {
        super(message);
    }
}
