/*
 * Checked exception carrying a detail message and, optionally, the Throwable that caused it.
 */
package com.brinerex.face.exception;

public class FCException extends Exception {

	private static final long serialVersionUID = 1L;

	public FCException(String pDetailMessage) {
		super(pDetailMessage);
	}
	
	public FCException(String pDetailMessage, Throwable pThrowable) {
		super(pDetailMessage, pThrowable);
	}
	
}
