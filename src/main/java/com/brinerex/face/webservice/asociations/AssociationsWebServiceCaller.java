/*
 * Requests association data as raw JSON text through the base caller. getAsociations calls the
 * listing view and passes offset and limit as requester GET parameters. getUpdatedAssociations
 * calls the modified-data view and writes type, changed, offset and limit into the path itself.
 * Both methods skip paging when offset and limit are both zero.
 */
package com.brinerex.face.webservice.asociations;

import com.brinerex.face.webservice.BaseWebServiceCaller;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import org.apache.http.client.ClientProtocolException;

public class AssociationsWebServiceCaller extends BaseWebServiceCaller {

	public AssociationsWebServiceCaller(final HttpWebServicesRequester wsRequester,
			final MandatoryWebServiceParameters mandatoryWsParameters) {
		super(wsRequester, mandatoryWsParameters);
	}

	public String getAsociations(final int offset, final int limit)
			throws ClientProtocolException, NoSuchAlgorithmException,
			URISyntaxException, IOException, ParseException {
		
		String result = "";
		// Only both values at zero skip paging. Offset 0 with limit 50 still sends both
		// parameters.
		if(offset == 0 && limit == 0) {
			result = call("listado_asociaciones/views/listado_asociaciones_face.json");
		} else {
			// The parameters go onto the requester held by the base class, not into the path, so
			// call receives the bare view path.
			getWsRequester().addGetParam("offset",
					String.valueOf(offset));
			getWsRequester().addGetParam("limit", String.valueOf(limit));
			result = call("listado_asociaciones/views/listado_asociaciones_face.json");
		}
		return result;
	}
	
	public String getUpdatedAssociations(final int offset, final int limit, final String timestamp)
			throws ClientProtocolException, NoSuchAlgorithmException,
			URISyntaxException, IOException, ParseException {
		
		String result = "";
		if(offset == 0 && limit == 0) {
			// In this branch the timestamp is not sent at all.
			result = call("establecimientos/views/datos_modificados");
		} else {
			// The timestamp is inserted as-is, without URL encoding. It must already be URI-legal,
			// or call throws URISyntaxException.
			String caller = new String("establecimientos/views/datos_modificados?" +
					"type=asociaci_n&changed="+timestamp+"&offset="+offset+"&limit="+limit);
			result = call(caller);
		}
		return result;
	}


}
