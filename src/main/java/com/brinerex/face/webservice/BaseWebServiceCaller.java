/*
 * Shared base for the web service callers. It holds one HTTP requester, sets its encoding to
 * ISO-8859-1 and issues GET requests to paths under FaceApplicationConstants.BASE_URL. Subclasses
 * build the path and pass it to call, and they may first add query parameters through
 * getWsRequester.
 */
package com.brinerex.face.webservice;

import android.util.Xml;

import com.brinerex.face.application.FaceApplicationConstants;

import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import org.apache.http.client.ClientProtocolException;

public class BaseWebServiceCaller {

	private final HttpWebServicesRequester wsRequester;

	public BaseWebServiceCaller(final HttpWebServicesRequester wsRequester,
			final MandatoryWebServiceParameters mandatoryWsParameters) {
		this.wsRequester = wsRequester;
		// The encoding is set once here, so it applies to every call made through this requester.
		this.wsRequester.setEncoding(Xml.Encoding.ISO_8859_1.toString());
	}

	protected String call(final String webServiceName)
			throws ClientProtocolException, URISyntaxException, IOException,
			ParseException, NoSuchAlgorithmException {

		// The name is appended after a slash and may carry its own query string, such as
		// "a/b?x=1". Characters that are illegal in a URI, such as spaces, make the URI
		// constructor throw URISyntaxException.
		final URI webServiceUri = new URI(
				FaceApplicationConstants.BASE_URL + "/" + webServiceName);

		// Realizacion de la llamada
		return wsRequester.performGetWsCall(webServiceUri.toString());

	}

	// Getters
	protected HttpWebServicesRequester getWsRequester() {
		return wsRequester;
	}
}
