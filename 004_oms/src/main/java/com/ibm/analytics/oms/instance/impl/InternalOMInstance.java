package com.ibm.analytics.oms.instance.impl;

import com.ibm.analytics.oms.impl.IProxyResolver;
import com.ibm.analytics.oms.instance.AbstractOMInstance;

/**
 * Instance implementation that allows the constructor to be made public
 */
public class InternalOMInstance extends AbstractOMInstance {
    /**
     * Lets code outside the package pick both whether the instance begins as a proxy and which
     * resolver inflates it.
     */
    public InternalOMInstance(boolean isProxy, IProxyResolver resolver) {
        super(isProxy, resolver);
    }
}
