/*
 * Reports a failed type lookup, with or without a cause; AbstractTypeLookup throws it for kind
 * mismatches.
 */
package com.ibm.analytics.oms.exception;

public class TypeNotFoundException extends OMException
{

	private static final long serialVersionUID = -973415496754428906L;
	
	public TypeNotFoundException(String error)
	{
		super(error);
	}
	
	public TypeNotFoundException(String error, Throwable cause)
	{
		super(error, cause);
	}
}
