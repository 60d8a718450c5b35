package com.ibm.analytics.oms.impl.util;

/**
 * The body of a failed REST response: the message, the class of the exception thrown on the
 * server and its stack trace as text.
 */
public class OmsErrorResponse {
	private String message;
	private String errorClass;
	private String formattedStackTrace;

	public String getMessage() {
		return message;
	}

	public String getErrorClass() {
		return errorClass;
	}

	public String getFormattedStackTrace() {
		return formattedStackTrace;
	}
}
