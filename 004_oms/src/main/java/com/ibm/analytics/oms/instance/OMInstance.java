package com.ibm.analytics.oms.instance;

import com.ibm.analytics.oms.impl.NoopProxyResolver;

/**
 * Simple Instance Implementation that creates a Noop proxy resolver
 */
public class OMInstance extends AbstractOMInstance {
    /**
     * A plain instance that is never a proxy, so the no-op resolver is never asked to inflate it.
     */
    public OMInstance() {
        super(false, NoopProxyResolver.INSTANCE);
    }

}
