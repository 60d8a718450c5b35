/*
 * Concrete instance type that only forwards the proxy flag and proxy resolver to its base class.
 */
package com.ibm.analytics.oms.model.impl;

import com.ibm.analytics.oms.impl.IProxyResolver;
import com.ibm.analytics.oms.instance.AbstractOMInstance;

public class InternalOMInstance extends AbstractOMInstance {

	public InternalOMInstance(boolean isProxy, IProxyResolver resolver) {
		super(isProxy, resolver);
	}
	
}
