/*
 * Fetches the raw update-date text from "productos/fecha_actualizacion" through the base caller,
 * with no parameters. DateWebServiceFacade then strips the brackets, quotes and surrounding
 * whitespace from it.
 */
package com.brinerex.face.webservice.date;

import com.brinerex.face.webservice.BaseWebServiceCaller;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import org.apache.http.client.ClientProtocolException;

public class DateWebServiceCaller extends BaseWebServiceCaller {

	public DateWebServiceCaller(final HttpWebServicesRequester wsRequester,
			final MandatoryWebServiceParameters mandatoryWsParameters) {
		super(wsRequester, mandatoryWsParameters);
	}

	public String getDate() throws ClientProtocolException,
			NoSuchAlgorithmException, URISyntaxException, IOException,
			ParseException {
		
		// The body is returned unparsed, with the brackets and quotes still in it.
		return call("productos/fecha_actualizacion");
		
	}
	

}
