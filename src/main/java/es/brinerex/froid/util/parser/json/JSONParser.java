/*
 * Turns JSON text into JSONObject values, flattening nested arrays into one list and running the
 * subclass's error test on every object. parseToArray walks the array, recursing into inner arrays
 * and passing each object to parseToObject. parseToObject throws JSONErrorObjectFoundException
 * when isAJSONErrorObject reports an error.
 */
package es.brinerex.froid.util.parser.json;

import es.brinerex.froid.exception.JSONErrorObjectFoundException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONParser {
	
	/**
	 * This method is capable to return ONLY a JSONObject List parsed from a
	 * JSONArray
	 * 
	 * @param jsonArrayString
	 * @return
	 * @throws Exception
	 */
	public final List<JSONObject> parseToArray(final String jsonArrayString) throws Exception {
		final JSONArray jsonArray = new JSONArray(jsonArrayString);
		final List<JSONObject> parsedJSONArray = new ArrayList<JSONObject>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// An element is treated as nested when its text parses as a JSONArray, so
			// [{"a":1},[{"b":2}]] yields two objects in one list.
			if (this.stillContainsAJSONArray(jsonArray.get(i).toString())) {
				parsedJSONArray.addAll(this.parseToArray(jsonArray.get(i)
						.toString()));
			} else {
				// Any element that is neither an array nor an object, such as a number, makes
				// getJSONObject throw JSONException.
				final JSONObject jsonObjectToAdd = jsonArray.getJSONObject(i);
				parsedJSONArray.add(this.parseToObject(jsonObjectToAdd
						.toString()));
			}
		}
		return parsedJSONArray;
	}

	/**
	 * Detects an array by trying to parse it; a JSONException means the text is not an array.
	 */
	private boolean stillContainsAJSONArray(final String jsonToCheck) {
		boolean containsJSONArray = false;
		try {
			new JSONArray(jsonToCheck);
			containsJSONArray = true;
		} catch (final JSONException e) {
			// Do nothing
		}
		return containsJSONArray;
	}

	/**
	 * This method is capable to return ONLY a JSONObject parsed from a
	 * JSONObject
	 * 
	 * @param jsonObjectString
	 * @return
	 * @throws Exception
	 */
	public final JSONObject parseToObject(final String jsonObjectString)
			throws Exception {
		final JSONObject jsonParsedObject = new JSONObject(jsonObjectString);
		this.verifyIfIsAJSONErrorObject(jsonParsedObject);
		return jsonParsedObject;
	}

	private void verifyIfIsAJSONErrorObject(final JSONObject jsonObjectToAdd)
			throws Exception, JSONErrorObjectFoundException {
		if (this.isAJSONErrorObject(jsonObjectToAdd)) {
			throw new JSONErrorObjectFoundException(
					this.getJSONErrorMessage(jsonObjectToAdd), jsonObjectToAdd);
		}

	}

	/**
	 * Subclasses decide which objects mean an error; a true result stops parsing with the message
	 * from getJSONErrorMessage.
	 */
	public abstract Boolean isAJSONErrorObject(
			final JSONObject jsonObjectToTest) throws Exception;

	protected abstract String getJSONErrorMessage(
			final JSONObject jsonErrorObject) throws JSONException;

}
