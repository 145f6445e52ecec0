/*
 * Wraps AssociationsWebServiceCaller and turns its text responses into objects. getAsociations
 * strips byte order marks, splits the response into JSON objects with JSONHttpResponseParser and
 * maps them with AssociationsParser. getUpdatedAssociations decodes a few HTML entities and
 * returns the raw JSONArray. A JSON error object from the server becomes FCWebServiceException,
 * and any other failure becomes FCException.
 */
package com.brinerex.face.webservice.asociations;

import com.brinerex.face.exception.FCException;
import com.brinerex.face.exception.FCWebServiceException;
import com.brinerex.face.model.Association;
import com.brinerex.face.parser.AssociationsParser;
import com.brinerex.face.parser.JSONHttpResponseParser;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.exception.JSONErrorObjectFoundException;
import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssociationsWebServiceFacade {

	/**
	 * Created once per facade and shared by both methods, so they use the same requester.
	 */
	final private AssociationsWebServiceCaller asociationsWebServiceCaller;

	public AssociationsWebServiceFacade(
			final MandatoryWebServiceParameters mandatoryWebServiceParameters) {
		asociationsWebServiceCaller = new AssociationsWebServiceCaller(
			new HttpWebServicesRequester(), mandatoryWebServiceParameters);
	}

	public List<Association> getAsociations(final int offset, final int limit)
			throws FCWebServiceException, FCException {
		try {
			final String response = asociationsWebServiceCaller.getAsociations(offset, limit);
			final List<JSONObject> jsonAsociations = JSONHttpResponseParser
					.getInstance().parseToArray(response.replace("\ufeff", ""));
			final AssociationsParser asociationsParser = new AssociationsParser("getAsociations",
					jsonAsociations);

			return asociationsParser.parseAsociations();

		} catch (JSONErrorObjectFoundException jsonObjectException) {
			throw new FCWebServiceException(jsonObjectException.getMessage());
		} catch (Exception e) {
			throw new FCException("Error while getting all products", e);
		}
	}
	
	public JSONArray getUpdatedAssociations(final int offset, final int limit, final String timestamp)
			throws FCWebServiceException, FCException {

		try {
			final String response = asociationsWebServiceCaller.getUpdatedAssociations(offset, limit, timestamp);

			// Entities are decoded before parsing, so the text reaching JSONArray has no "&quot;"
			// sequences left.
			return new JSONArray(this.replaceStrangeCharacter(response));

		} 
		catch (Exception e) {
			throw new FCException("Error while getting updated associations", e);
		}
	
	}
	
	/**
	 * Decodes the entities in this order. "&amp;quot;" becomes "&quot;" and then "'". &quot; maps
	 * to a single quote, so the JSON string delimiters stay intact.
	 */
	public String replaceStrangeCharacter (String aux){
		// The patterns contain no regex metacharacters, so replaceAll matches them literally.
		// Because "&#039;" is replaced before "&amp;", the input "&amp;#039;" ends as "&#039;" and
		// not as "'". A null argument throws NullPointerException.
		return aux.replaceAll("&#039;","'").replaceAll("&amp;","&").replaceAll("&quot;", "'").replaceAll("\ufeff", "");
	}
}
