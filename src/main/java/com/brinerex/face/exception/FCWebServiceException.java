/*
 * Checked exception with the same shape as FCException: a detail message, optionally paired with
 * the Throwable that caused it.
 */
package com.brinerex.face.exception;

public class FCWebServiceException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public FCWebServiceException(String detailMessage) {
		super(detailMessage);
	}

	public FCWebServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);	
	}

}
