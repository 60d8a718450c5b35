package com.ibm.analytics.oms.impl.auth;

/**
 * The tenants known to the metadata service.
 */
public class OmRegistry {
	/** One tenant. */
	public static class OmTenant {
	}
}
