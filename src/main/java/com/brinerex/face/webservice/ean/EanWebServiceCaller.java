/*
 * Requests EAN code data as raw JSON text. Without paging, when offset and limit are both zero, it
 * sends only the "consultar" action. Otherwise it parses the timestamp with
 * FaceApplicationConstants.TIMESTAMP_FORMAT and sends offset, limit and the instant in epoch
 * seconds in the path.
 */
package com.brinerex.face.webservice.ean;

import com.brinerex.face.application.FaceApplicationConstants;
import com.brinerex.face.webservice.BaseWebServiceCaller;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

public class EanWebServiceCaller extends BaseWebServiceCaller {

	public EanWebServiceCaller(final HttpWebServicesRequester wsRequester,
			final MandatoryWebServiceParameters mandatoryWsParameters) {
		super(wsRequester, mandatoryWsParameters);
	}

	public String getUpdateEan(final int offset, final int limit, final String timeStamp)
			throws ClientProtocolException, NoSuchAlgorithmException,
			URISyntaxException, IOException, ParseException {
		
		String result = "";

		// The timestamp is not read in this branch, so it may be null here.
		if (offset == 0 && limit == 0) {
			
			result = call("productos/codigos_ean.json?accion=consultar");
		} else {

			// A new formatter is made on each call, so no formatter is shared between threads. The
			// French locale fixes how month and day names in the pattern are read. No time zone is
			// set, so the JVM default zone applies.
			DateFormat df = new SimpleDateFormat(FaceApplicationConstants.TIMESTAMP_FORMAT, Locale.FRANCE);
			
			// A form-encoded "+" is turned back into a space before parsing, so "a+b" is read as
			// "a b". Text that does not match the pattern throws ParseException.
			Date date = df.parse(timeStamp.replace("+"," "));
			// The instant is sent in whole seconds since the epoch.
			long time = date.getTime();

			// Integer division drops the milliseconds, so 1234567 ms is sent as 1234.
			result =  call("productos/codigos_ean.json?accion=consultar&offset=" + offset + "&limit="+ limit + 
					"&fecha=" + time/1000);
		
		}
		
		return result;

	}
}
