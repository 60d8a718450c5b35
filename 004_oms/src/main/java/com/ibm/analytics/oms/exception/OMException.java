package com.ibm.analytics.oms.exception;

/**
 * The base of every metadata exception: checked, with a message and an optional cause.
 */
public class OMException extends Exception {
	private static final long serialVersionUID = 1L;

	public OMException(String message) {
		super(message);
	}

	public OMException(String message, Throwable cause) {
		super(message, cause);
	}
}
