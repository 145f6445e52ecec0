/*
 * Holds a username and password pair. The three-argument constructor ignores its arguments and
 * uses fixed credentials. The two-argument constructor stores the device id as the password and
 * "0" as the username.
 */
package com.brinerex.face.webservice;

public class MandatoryWebServiceParameters {

	private final String username;
	private final String password;
	
	public MandatoryWebServiceParameters(final String userId,
			final String deviceId, final String registrationId) {
		
		username="admin";
		password="PASSWORD_PLACEHOLDER";
		
	}

	public MandatoryWebServiceParameters(final String deviceId,
			final String registrationId) {
		password = deviceId;
		username = "0";

	}

	/**
	 * @return the username
	 */
	public String getUserId() {
		return username;
	}

	/**
	 * @return the password
	 */
	public String getDeviceId() {
		return password;
	}
}
