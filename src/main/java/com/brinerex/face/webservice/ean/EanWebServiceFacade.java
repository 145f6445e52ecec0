/*
 * Fetches updated EAN data through EanWebServiceCaller, decodes entities with
 * replaceStrangeCharacter and parses the text as a JSONArray. Any failure, whether network, date
 * parsing or JSON, is rethrown as FCException.
 */
package com.brinerex.face.webservice.ean;

import com.brinerex.face.exception.FCException;
import com.brinerex.face.exception.FCWebServiceException;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import org.json.JSONArray;

public class EanWebServiceFacade {

	/**
	 * Assigned only in the constructor. Each facade builds its own requester.
	 */
	private EanWebServiceCaller eanWebServiceCaller;

	public EanWebServiceFacade(
			final MandatoryWebServiceParameters mandatoryWebServiceParameters) {
		eanWebServiceCaller = new EanWebServiceCaller(
			new HttpWebServicesRequester(), mandatoryWebServiceParameters);
	}

	public JSONArray getUpdatedEans(final int offset, final int limit, final String timestamp)
			throws FCWebServiceException, FCException {

		try {
			final String response = eanWebServiceCaller.getUpdateEan(offset, limit, timestamp);

			// The decoded response must be a JSON array at top level. Anything else throws
			// JSONException, which becomes FCException.
			return new JSONArray(replaceStrangeCharacter(response));

		} 
		catch (Exception e) {
			throw new FCException("Error while getting updated ean", e);
		}
	
	}
	
	/**
	 * Same decoding order as in AssociationsWebServiceFacade. &quot; maps to a single quote, so
	 * the JSON string quoting is kept.
	 */
	public String replaceStrangeCharacter (String aux){
		// The patterns match literally. Null input throws NullPointerException.
		return aux.replaceAll("&#039;","'").replaceAll("&amp;","&").replaceAll("&quot;", "'").replaceAll("\ufeff", "");
	}
}
