package com.ibm.analytics.oms.exception;

/**
 * Thrown when a proxy instance cannot be resolved.
 *
 */
public class ProxyResolutionException extends RuntimeException
{
	private static final long serialVersionUID = -3655987913639075401L;
	public ProxyResolutionException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public ProxyResolutionException(String message)
	{
		super(message);
	}
}
