package com.brinerex.face.webservice.date;

import com.brinerex.face.exception.FCException;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

public class DateWebServiceFacade {

	final private DateWebServiceCaller dateWebServiceCaller;

	public DateWebServiceFacade(
			final MandatoryWebServiceParameters mandatoryWebServiceParameters) {
		dateWebServiceCaller = new DateWebServiceCaller(
				new HttpWebServicesRequester(), mandatoryWebServiceParameters);
	}

	public String getUpdatedDate() throws FCException {
		try {
			// Removes every bracket and double quote and the whitespace around them, so a
			// one-element array such as [ "abc" ] becomes abc.
			final String date = dateWebServiceCaller.getDate().replace("[", "")
			.replace("]", "")
			.replace("\"", "").trim();

			return date;

		} catch (Exception e) {
			throw new FCException("Error while getting Date", e);
		}
	}

}
