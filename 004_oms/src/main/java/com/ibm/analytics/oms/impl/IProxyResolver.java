package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.exception.ProxyResolutionException;
import com.ibm.analytics.oms.instance.IOMInstance;

/**
 * Interface for the Proxy Resolution service.
 *
 */
public interface IProxyResolver
{
	/**
	 * Instructs the resolver to resolve the given proxy.
	 * @param proxy The proxy to resolve
	 * @throws ProxyResolutionException 
	 */
	void resolveProxy(IOMInstance proxy) throws ProxyResolutionException;
}
