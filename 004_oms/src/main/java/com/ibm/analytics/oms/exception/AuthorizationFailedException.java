package com.ibm.analytics.oms.exception;

/**
 * Thrown when the caller's context or user may not do what it asks.
 */
public class AuthorizationFailedException extends OMException {
	private static final long serialVersionUID = 1L;

	public AuthorizationFailedException(String message) {
		super(message);
	}

	public AuthorizationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
