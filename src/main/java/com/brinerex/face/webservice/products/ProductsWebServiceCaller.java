/*
 * Builds the request paths for the product listing service and passes them to the inherited call
 * method. getUpdatedProducts first parses the timestamp string into a date, so that it can send
 * the date as whole seconds since the epoch rather than as text.
 */
package com.brinerex.face.webservice.products;

import com.brinerex.face.application.FaceApplicationConstants;
import com.brinerex.face.webservice.BaseWebServiceCaller;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

public class ProductsWebServiceCaller extends BaseWebServiceCaller {


    /**
     * Constructor
     *
     * @param wsRequester
     * @param mandatoryWsParameters
     */
    public ProductsWebServiceCaller(HttpWebServicesRequester wsRequester, MandatoryWebServiceParameters mandatoryWsParameters) {
        super(wsRequester, mandatoryWsParameters);
    }

    /**
     * Get All Products
     */
    public String getAllProducts() throws ClientProtocolException, NoSuchAlgorithmException, URISyntaxException, IOException, ParseException {
        return call("productos/productos_celiacos.json");
    }

    /**
     * Get Updated Products
     *
     * @param   offset
     * @param   limit
     * @param timestamp
     */
    public String getUpdatedProducts(int offset, int limit, String timestamp) throws ClientProtocolException, NoSuchAlgorithmException, URISyntaxException, IOException, ParseException {

        // Plus signs become spaces, so a timestamp whose spaces arrived encoded as "+" still
        // matches the format.
        String s = timestamp.replace("+"," ");
        // Locale.ENGLISH keeps month and day names the same whatever the device locale is. Text
        // that does not match the format makes parse throw ParseException, which this method
        // declares.
        SimpleDateFormat formatter = new SimpleDateFormat(FaceApplicationConstants.TIMESTAMP_FORMAT, Locale.ENGLISH);
        Date date = formatter.parse(s);

        // getTime is in milliseconds. The division by 1000 below truncates it to seconds, so
        // 1500000000999 becomes 1500000000.
        Timestamp timeStampWS =  new Timestamp(date.getTime());
        // With offset and limit both zero, the unfiltered path is used and the parsed date is not
        // sent, but a bad timestamp has still thrown by this point.
        return (offset == 0 && limit == 0) ?
                call("productos/productos_celiacos.json") : call("productos/productos_celiacos.json?fecha=" + timeStampWS.getTime()/1000 + "&offset=" + offset+"&limit="+limit);
    }
}
