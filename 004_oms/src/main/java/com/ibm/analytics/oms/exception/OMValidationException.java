package com.ibm.analytics.oms.exception;

/**
 * OMException subclass which indicates that a particular type violated a validation rule.
 */
public class OMValidationException extends OMException {
	private static final long serialVersionUID = -6835600264402719242L;
	
	public OMValidationException(String message)
	{
		// The message should name the rule that the type broke.
		super(message);
	}
	
	public OMValidationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
