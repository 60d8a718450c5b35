package com.ibm.analytics.oms.impl.auth;

/**
 * This enum has been used for specify the different OAuth endpoint available.
 *
 */
public enum AuthClientType {
	/**
	 * Identifies which OAuth provider endpoints apply.
	 */
	BLUEMIX, OTHER
}
