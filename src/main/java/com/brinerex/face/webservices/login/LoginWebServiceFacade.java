/*
 * Runs the login request and checks that the response parses as a JSON array. The parsed result is
 * discarded, so returning normally means the login succeeded. A JSONErrorObjectFoundException
 * becomes FCWebServiceException; any other failure is wrapped in FCException.
 */
package com.brinerex.face.webservices.login;

import com.brinerex.face.exception.FCException;
import com.brinerex.face.exception.FCWebServiceException;
import com.brinerex.face.parser.JSONHttpResponseParser;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.exception.JSONErrorObjectFoundException;
import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

public class LoginWebServiceFacade {

    private final LoginWebServiceCaller loginWebServiceCaller;

    /**
     * Constructor
     *
     * @param mandatoryWebServiceParameters
     */
    public LoginWebServiceFacade(MandatoryWebServiceParameters mandatoryWebServiceParameters) {
        // Each facade creates its own requester and caller, and reuses them on every login.
        this.loginWebServiceCaller = new LoginWebServiceCaller(new HttpWebServicesRequester(), mandatoryWebServiceParameters);
    }

    /**
     * Login
     */
    public void login() throws FCWebServiceException, FCException {
        try {

            // Unlike the other facades, this one parses the response as it arrives, without
            // removing the BOM character.
            String response = loginWebServiceCaller.login();

            // parsing the web service response. If no JSONObject is found, an exception is thrown
            JSONHttpResponseParser.getInstance().parseToArray(response);

        } catch (JSONErrorObjectFoundException jsonObjectException) {
            // Only the message is carried over; the original exception is not attached as the
            // cause.
            throw new FCWebServiceException(jsonObjectException.getMessage());
        } catch (Exception e) {
            // This catch must come after the more specific one, or Java rejects the earlier catch
            // as unreachable.
            throw new FCException("Error while getting all products", e);
        }
    }

}
