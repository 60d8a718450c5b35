package com.ibm.analytics.oms.exception;

/**
 * Thrown when the target repository cannot be reached through the URL it is given.
 */
public class InvalidRepositoryException extends OMException {
	private static final long serialVersionUID = 1L;

	public InvalidRepositoryException(String message) {
		super(message);
	}

	public InvalidRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
