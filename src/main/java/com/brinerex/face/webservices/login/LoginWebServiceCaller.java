/*
 * Sends the login request through the inherited call method and returns the raw response text.
 * login takes no arguments. The path is fixed, and anything else in the request is left to call
 * and to the objects passed to the constructor.
 */
package com.brinerex.face.webservices.login;

import com.brinerex.face.webservice.BaseWebServiceCaller;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;

import es.brinerex.froid.webservice.rest.HttpWebServicesRequester;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import org.apache.http.client.ClientProtocolException;

public class LoginWebServiceCaller extends BaseWebServiceCaller {

    /**
     * Constructor
     *
     * @param wsRequester
     * @param mandatoryWsParameters
     */
    public LoginWebServiceCaller(HttpWebServicesRequester wsRequester, MandatoryWebServiceParameters mandatoryWsParameters) {
        super(wsRequester, mandatoryWsParameters);
    }

    /**
     * Login
     */
    public String login() throws ClientProtocolException, NoSuchAlgorithmException, URISyntaxException, IOException, ParseException {
        return call("usuarios/user/login");
    }

}
