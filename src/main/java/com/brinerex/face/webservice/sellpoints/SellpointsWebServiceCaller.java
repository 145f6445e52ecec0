/*
 * Builds the request paths for the sellpoint listing service and its change feed, and passes them
 * to the inherited call method. Each method sends the bare path when offset and limit are both
 * zero, and a paged path otherwise.
 */
package com.brinerex.face.webservice.sellpoints;

import android.content.Context;

import com.brinerex.face.webservice.BaseWebServiceCaller;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import org.apache.http.client.ClientProtocolException;

public class SellpointsWebServiceCaller extends BaseWebServiceCaller {
    private Context appContext;

    /**
     * Constructor
     *
     * @param wsRequester
     * @param mandatoryWsParameters
     */
    public SellpointsWebServiceCaller(HttpWebServicesRequester wsRequester, MandatoryWebServiceParameters mandatoryWsParameters) {
        super(wsRequester, mandatoryWsParameters);
    }

    /**
     * Get Sellpoints
     * @param offset
     * @param limit
     */
    public String getSellpoints(int offset, int limit) throws ClientProtocolException, NoSuchAlgorithmException, URISyntaxException, IOException, ParseException {
        // With offset 40 and limit 20, the path becomes
        // "...listado_puntos_venta.json?offset=40&limit=20". Only the pair 0 and 0 drops the
        // query.
        return (offset == 0 && limit == 0) ?
                call("puntos_venta/views/listado_puntos_venta.json") : call("puntos_venta/views/listado_puntos_venta.json?offset=" + offset+"&limit="+limit);
    }

    /**
     * Get Updated Sellpoints
     * @param offset
     * @param limit
     * @param timestamp
     */
    public String getUpdatedSellpoints(int offset, int limit, String timestamp) throws ClientProtocolException, NoSuchAlgorithmException, URISyntaxException, IOException, ParseException {
        // This is the same change-feed path that HotelsWebServiceCaller uses, filtered here by a
        // different type value. With offset and limit both zero, the bare path is exactly the same
        // string the hotels caller sends, and timestamp is ignored. Otherwise timestamp is added
        // to the query unencoded.
        return (offset == 0 && limit == 0) ?
                call("establecimientos/views/datos_modificados") : call("establecimientos/views/datos_modificados?type=puntos_de_venta&changed="+timestamp+"&offset="+offset+"&limit="+limit);
    }

}
