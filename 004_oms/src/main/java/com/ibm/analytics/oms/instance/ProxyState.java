package com.ibm.analytics.oms.instance;

/**
 * The state of an {@link AbstractOMInstance} wrt to proxy status
 * 
 */
public enum ProxyState {
    /**
     * INFLATING marks an instance whose proxy data is being loaded at this moment.
     */
    PROXY, INFLATED, INFLATING;
}
