package com.brinerex.face.parser;

import android.util.Log;

import es.brinerex.froid.util.parser.json.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the implementation of the {@link JSONParser} abstract class.<br />
 * Used for parsing responses from the web server in JSONParser objects.<br /> 
 */
public class JSONHttpResponseParser extends JSONParser {

	/**
	 * Retrieves an instance of JSONHttpResponseParser.
	 * 
	 * @return an instance of JSONHttpResponseParser.
	 */
	public static JSONHttpResponseParser getInstance() {
		// Returns a new instance on every call, so nothing is shared between callers.
		return new JSONHttpResponseParser();
	}

	/**
	 * Always returns false, so no response is ever treated as an error object.
	 */
	@Override
	public Boolean isAJSONErrorObject(final JSONObject jsonObjectUnderTest)
			throws JSONException {
		
		return false;
	}

	@Override
	protected String getJSONErrorMessage(final JSONObject jsonErrorObject)
			throws JSONException {

		Log.d("JSONHttpResponseParser", "JSON Error object: " + jsonErrorObject.toString());

		// Uses the generic message when "desc_error" is absent.
		return jsonErrorObject.optString("desc_error",
				"There is a JSON error object");
	}
}
