package com.brinerex.face.webservice.sellpoints;

import com.brinerex.face.exception.FCException;
import com.brinerex.face.exception.FCWebServiceException;
import com.brinerex.face.model.Sellpoint;
import com.brinerex.face.parser.JSONHttpResponseParser;
import com.brinerex.face.parser.SellpointParser;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.exception.JSONErrorObjectFoundException;
import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns sell point web service responses into model objects or JSON arrays. An error object from
 * the service becomes FCWebServiceException; anything else becomes FCException.
 */
public class SellpointsWebServiceFacade {

    private final SellpointsWebServiceCaller sellpointsWebServiceCaller;

    /**
     * Constructor
     *
     * @param mandatoryWebServiceParameters
     */
    public SellpointsWebServiceFacade(MandatoryWebServiceParameters mandatoryWebServiceParameters) {
        this.sellpointsWebServiceCaller = new SellpointsWebServiceCaller(new HttpWebServicesRequester(), mandatoryWebServiceParameters);
    }

    /**
     * Get Sellpoints
     *
     * @param   offset
     * @param   limit
     */
    public List<Sellpoint> getSellpoints(int offset, int limit) throws FCWebServiceException, FCException {
        try {

            String response = sellpointsWebServiceCaller.getSellpoints(offset, limit);

            // parsing the web service response. If no JSONObject is found, an exception is thrown
            List<JSONObject> jsonSellpoints = JSONHttpResponseParser.getInstance().parseToArray(response.replace("\uFEFF", ""));

            // creating the Parser an parsing the array of sellpoints
            SellpointParser sellpointParser = new SellpointParser("getSellpoint", jsonSellpoints);

            // returning the sellpoints list
            return sellpointParser.parseSellpoints();

        } catch (JSONErrorObjectFoundException jsonObjectException) {
            // Only the message of the service error object is carried over; the cause is dropped.
            throw new FCWebServiceException(jsonObjectException.getMessage());
        } catch (Exception e) {
            throw new FCException("Error while getting all sellpoints", e);
        }
    }

    /**
     * Get Updated Sellpoints
     *
     * @param   offset
     * @param   limit
     * @param   timestamp
     */
    public JSONArray getUpdatedSellpoints(int offset, int limit, String timestamp) throws FCWebServiceException, FCException {
        try {

            // The timestamp is passed through unchanged, unlike products, which convert it to
            // seconds.
            String response = sellpointsWebServiceCaller.getUpdatedSellpoints(offset, limit, timestamp);

            // parsing the cleaned response into a JSON array
            return new JSONArray(replaceStrangeCharacter(response));


        } catch (Exception e) {
            throw new FCException("Error while getting updated sellpoints", e);
        }
    }

    /**
     * &quot; becomes a single quote, so decoding adds no double quotes that could end a JSON
     * string early. The BOM is removed wherever it appears.
     */
    public String replaceStrangeCharacter(String str) {
        String strFixed= str.replaceAll("&#039;", "'").replaceAll("&amp;", "&").replaceAll("&quot;", "'").replaceAll("\uFEFF", "");
        return strFixed;
    }

}
