/*
 * Calls the subscriptions login endpoint through the inherited call helper and returns the string
 * that call gives back. The requester and mandatory parameters given to the constructor go
 * unchanged to the base class, which performs the request.
 */
package com.brinerex.face.webservices.subscription;

import com.brinerex.face.webservice.BaseWebServiceCaller;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import org.apache.http.client.ClientProtocolException;

public class SubscriptionsService extends BaseWebServiceCaller {
	
	public SubscriptionsService(HttpWebServicesRequester wsRequester,
			MandatoryWebServiceParameters mandatoryWsParameters) {
		super(wsRequester, mandatoryWsParameters);
	}
	
	public String login() throws ClientProtocolException,
			NoSuchAlgorithmException, URISyntaxException, IOException,
			ParseException {
		return call("subscripciones/user/login");
	}
}
