package com.brinerex.face.webservice.hotels;

import com.brinerex.face.exception.FCException;
import com.brinerex.face.exception.FCWebServiceException;
import com.brinerex.face.model.Hotel;
import com.brinerex.face.parser.HotelsParser;
import com.brinerex.face.parser.JSONHttpResponseParser;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.exception.JSONErrorObjectFoundException;
import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns hotel web service responses into model objects or JSON arrays. An error object from the
 * service becomes FCWebServiceException; any other failure becomes FCException.
 */
public class HotelsWebServiceFacade {

    private final HotelsWebServiceCaller hotelsWebServiceCaller;

    /**
     * Constructor
     *
     * @param mandatoryWebServiceParameters
     */

    public HotelsWebServiceFacade(MandatoryWebServiceParameters mandatoryWebServiceParameters) {
        this.hotelsWebServiceCaller = new HotelsWebServiceCaller(new HttpWebServicesRequester(), mandatoryWebServiceParameters);
    }

    /**
     * Get Hotels
     *
     * @param   offset
     * @param   limit
     */
    public List<Hotel> getHotels(int offset, int limit) throws FCWebServiceException, FCException {
        try {

            // Entities are decoded in this order, so "&amp;quot;" ends up as a single quote. As in
            // replaceStrangeCharacter, &quot; becomes a single quote.
            String response = hotelsWebServiceCaller.getHotels(offset, limit).replaceAll("&#039;","'").replaceAll("&amp;","&").replaceAll("&quot;","'");

            // parsing the web service response. If no JSONObject is found, an exception is throwed
            List<JSONObject> jsonHotels = JSONHttpResponseParser.getInstance().parseToArray(response.replace("\uFEFF", ""));

            // creating the Parser an parsing the array of hotels
            HotelsParser hotelsParser = new HotelsParser("getHotels", jsonHotels);

            // returning the hotels list
            return hotelsParser.parseHotels();

        } catch (JSONErrorObjectFoundException jsonObjectException) {
            // Only the message is kept; the original exception is not attached as a cause.
            throw new FCWebServiceException(jsonObjectException.getMessage());
        } catch (Exception e) {
            throw new FCException("Error while getting all products", e);
        }
    }

    /**
     * Get Updated Hotels
     *
     * @param   offset
     * @param   limit
     * @param   timestamp
     */
    public JSONArray getUpdatedHotels(int offset, int limit, String timestamp) throws FCWebServiceException, FCException {
        try {

            String response = hotelsWebServiceCaller.getUpdatedHotels(offset, limit, timestamp);

            // parsing the cleaned response into a JSON array
            return new JSONArray(replaceStrangeCharacter(response));


        } catch (Exception e) {
            throw new FCException("Error while getting updated hotels", e);
        }
    }
    /**
     * &quot; becomes a single quote, so decoding adds no double quotes that could end a JSON
     * string early. The BOM character is removed wherever it appears, not only at the start.
     */
    public String replaceStrangeCharacter(String str) {
        String strFixed= str.replaceAll("&#039;", "'").replaceAll("&amp;", "&").replaceAll("&quot;", "'").replaceAll("\uFEFF", "");
        return strFixed;
    }
}
