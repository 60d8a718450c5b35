package com.ibm.analytics.oms.client.exception;

import com.ibm.analytics.oms.exception.OMException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Wraps up an arbitrary exception that is thrown on the back end side, keeping its
 * class name and preformatted stack trace.
 */
public class ServerSideException extends OMException {
	private static final long serialVersionUID = 1L;
	/**
	 * Held as text because the server-side exception class may not exist on the client.
	 */
	private String stackTrace_;
	private String errorClass_;
	
	public ServerSideException(String errorClass, String message, String preformattedStackTrace) {
		super(message);
		errorClass_ = errorClass;
		stackTrace_ = preformattedStackTrace;
	}
	
	public String getErrorClass() {
		return errorClass_;
	}
	
	@Override
	public void printStackTrace(PrintWriter writer) {
		super.printStackTrace(writer);
		// Appends the server's preformatted trace after the local one; prints "null" when none was
		// given.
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
	 * @param possibleCauseClass The class of an exception which might have caused this one.
	 * @return True if the exception that caused this one was of class possibleCauseClass.
	 */
	public boolean isCausedBy(Class<? extends Throwable> possibleCauseClass) {
		// A wrapper built without a server class name never matches any cause class.
		if (errorClass_ == null)
			return false;
		if (possibleCauseClass == null)
			return false;
		// Compares against the fully qualified class name sent by the server, so a subclass of
		// possibleCauseClass does not match.
		return errorClass_.equals(possibleCauseClass.getName());
	}
}
