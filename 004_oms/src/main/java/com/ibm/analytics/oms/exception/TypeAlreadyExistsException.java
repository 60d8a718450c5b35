/*
 * A CannotRegisterTypeException for a type that already exists; construction always requires a
 * cause.
 */
package com.ibm.analytics.oms.exception;

public class TypeAlreadyExistsException extends CannotRegisterTypeException
{
	private static final long serialVersionUID = 8431096722861397010L;
	
	public TypeAlreadyExistsException(String error, Throwable cause)
	{
		super(error, cause);
	}
}
