package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.exception.ProxyResolutionException;
import com.ibm.analytics.oms.instance.IOMInstance;

/**
 * Resolves nothing. Useful if any instances this {@link IMetadataClient} is returning
 * are already resolved.
 */
public class NoopProxyResolver implements IProxyResolver
{	
	/**
	 * Stateless, so one shared instance serves all callers.
	 */
	public static final NoopProxyResolver INSTANCE = new NoopProxyResolver();
	
	private NoopProxyResolver() { } // Static singleton

	@Override
	public void resolveProxy(IOMInstance proxy) throws ProxyResolutionException { }
	
}
