/*
 * Wraps SubscriptionsService so that callers only see the application's own exception. It builds
 * the service with a new HTTP requester and the given parameters. login discards the response and
 * rethrows any failure as FCException, keeping the cause.
 */
package com.brinerex.face.webservices.subscription;

import com.brinerex.face.exception.FCException;
import com.brinerex.face.exception.FCWebServiceException;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

public class SubscriptionsServiceFacade {
	
	private final SubscriptionsService subsWebServiceCaller;

	public SubscriptionsServiceFacade(MandatoryWebServiceParameters mandatoryWebServiceParameters){
		subsWebServiceCaller = new SubscriptionsService(new HttpWebServicesRequester(), mandatoryWebServiceParameters);
	}
	
	public void login() throws FCWebServiceException, FCException {
		try {
			subsWebServiceCaller.login();
		} catch (Exception e) {
			throw new FCException("Error while login", e);
		}
	}
}
