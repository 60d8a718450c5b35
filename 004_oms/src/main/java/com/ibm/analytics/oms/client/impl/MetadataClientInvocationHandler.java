package com.ibm.analytics.oms.client.impl;

import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.impl.IOMClassLookup;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invocation handler for the top-level IMetadataClient object.
 * 
 * - Clears the IOMClassLookup cache before every request
 * - Rethrows the exception thrown by the delegate instead of the reflective wrapper
 *
 */
public class MetadataClientInvocationHandler implements InvocationHandler {
	private IMetadataClient delegate_;
	private IOMClassLookup lookup_;
	
	public MetadataClientInvocationHandler(IMetadataClient delegate, IOMClassLookup lookup)
	{
		delegate_ = delegate;
		lookup_ = lookup;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable 
		{
			// Every proxied call starts with an empty type cache, so types fetched by an earlier
			// request are never reused for this one.
			lookup_.clearCache();
			
			Object result;
			try 
			{
				result = method.invoke(delegate_, args);
			}
			catch (InvocationTargetException e)
			{
				// Rethrowing the cause means callers see the delegate's own exception rather than
				// the reflective InvocationTargetException, so checked exceptions declared on
				// IMetadataClient reach them unchanged.
				throw e.getCause();
			}
			
			return result;
		}
	
	/**
	 * @return The delegate instance that this proxy is using
	 */
	public IMetadataClient getDelegate() 
	{
		return delegate_;
	}
}
