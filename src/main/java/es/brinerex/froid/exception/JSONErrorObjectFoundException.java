package es.brinerex.froid.exception;

import org.json.JSONObject;

/**
 * Exception to raise when a jsonObject with error data are generated when invoking
 * remote service
 *
 */
public class JSONErrorObjectFoundException extends FroidException {

    private static final long serialVersionUID = 1L;

    private final JSONObject jsonErrorObject;

    public JSONErrorObjectFoundException(String message, JSONObject jsonErrorObject) {
        // As a FroidException, its message, not the JSON object, is what the async handlers
        // display.
        super(message);
        this.jsonErrorObject = jsonErrorObject;
    }

    public JSONObject getJsonErrorObject() {
        return jsonErrorObject;
    }

}
