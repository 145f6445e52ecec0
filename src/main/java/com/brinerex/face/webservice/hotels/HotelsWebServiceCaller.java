/*
 * Builds the request paths for the hotel listing service and passes them to the inherited call
 * method, which returns the raw response text. Both methods choose between a bare path and a paged
 * path, depending on whether offset and limit are both zero.
 */
package com.brinerex.face.webservice.hotels;

import com.brinerex.face.webservice.BaseWebServiceCaller;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import org.apache.http.client.ClientProtocolException;

public class HotelsWebServiceCaller extends BaseWebServiceCaller {



    /**
     * Constructor
     *
     * @param wsRequester
     * @param mandatoryWsParameters
     */
    public HotelsWebServiceCaller(HttpWebServicesRequester wsRequester, MandatoryWebServiceParameters mandatoryWsParameters) {
        super(wsRequester, mandatoryWsParameters);
    }

    /**
     * Get Hotels
     * @param offset
     * @param limit
     */
    public String getHotels(int offset, int limit) throws ClientProtocolException, NoSuchAlgorithmException, URISyntaxException, IOException, ParseException {
        // Only offset 0 with limit 0 selects the bare path. Any other pair, for example offset 20
        // and limit 10, gives "...json?offset=20&limit=10", and so does offset 5 with limit 0.
        return (offset == 0 && limit == 0) ?
                call("establecimientos/views/listado_restaurantes_hoteles.json") : call("establecimientos/views/listado_restaurantes_hoteles.json?offset=" + offset+"&limit="+limit);
    }

    /**
     * Get Updated Hotels
     * @param offset
     * @param limit
     * @param timestamp
     */
    public String getUpdatedHotels(int offset, int limit, String timestamp) throws ClientProtocolException, NoSuchAlgorithmException, URISyntaxException, IOException, ParseException {
        // When offset and limit are both zero, the bare path also leaves out type and changed, so
        // timestamp is ignored. Otherwise timestamp is added to the query as given, with no
        // encoding.
        return (offset == 0 && limit == 0) ?
                call("establecimientos/views/datos_modificados") : call("establecimientos/views/datos_modificados?type=restaurantes_y_hoteles&changed="+timestamp+"&offset="+offset+"&limit="+limit);
    }

}
