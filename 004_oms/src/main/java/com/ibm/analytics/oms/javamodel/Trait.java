package com.ibm.analytics.oms.javamodel;

/**
 * Base interface for all OM traits.
 */
public interface Trait {
}
