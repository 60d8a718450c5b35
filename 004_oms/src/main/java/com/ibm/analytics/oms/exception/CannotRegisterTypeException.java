/*
 * Signals that a type could not be registered, carrying a message and optionally its underlying
 * cause.
 */
package com.ibm.analytics.oms.exception;

public class CannotRegisterTypeException extends OMException
{
	private static final long serialVersionUID = -772441045370072084L;

	public CannotRegisterTypeException(String error)
	{
		super(error);
	}
	
	public CannotRegisterTypeException(String error, Throwable cause)
	{
		super(error, cause);
	}
}
