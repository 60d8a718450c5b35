package com.ibm.analytics.oms.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This exception is thrown whenever Atlas encounters an internal server error.
 */
public class AtlasException extends OMException {
	private static final long serialVersionUID = 1L;
	/**
	 * Null when the single-argument constructor was used.
	 */
	private String stackTrace_;
	
	public AtlasException(String message) {
		super(message);
	}
	
	public AtlasException(String message, String preformattedStackTrace) {
		super(message);
		stackTrace_ = preformattedStackTrace;
	}
	
	@Override
	public void printStackTrace(PrintWriter writer) {
		super.printStackTrace(writer);
		// When built without a trace, this still prints a "Caused by: null" line.
		writer.print("Caused by: ");
		writer.println(stackTrace_);
	}
	
	@Override
	public void printStackTrace(PrintStream stream) {
		super.printStackTrace(stream);
		stream.print("Caused by: ");
		stream.println(stackTrace_);
	}
	
	/**
	 * @return The stored stack trace, if one was provided by the server. If a stack trace was
	 *                 not provided, this will be null.
	 */
	public String getStoredStackTrace() {
		return stackTrace_;
	}
}
