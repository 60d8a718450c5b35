/*
 * Reads the sign-in service's endpoint URLs from the client's settings. The settings are loaded
 * once, when the service is built, and each getter then looks up one key.
 */
package com.ibm.analytics.oms.impl.auth;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.auth.exception.OmsBmGException;
import com.ibm.analytics.oms.impl.util.OmConfiguration;

/**
 * The endpoints of the sign-in service, as the client's settings name them.
 */
public class SSOService {
	private final OmConfiguration config_;

	/**
	 * A failure to read oms.properties surfaces as OmsBmGException, with the OMException as its
	 * cause.
	 */
	public SSOService() throws OmsBmGException {
		try {
			config_ = new OmConfiguration();
		} catch (OMException e) {
			throw new OmsBmGException(e.getMessage(), e);
		}
	}

	/**
	 * Each endpoint getter returns null when its key is in neither oms.properties nor the system
	 * properties.
	 */
	public String getOAuthAuthorizeEndpoint() {
		return config_.getProperty("oms.auth.endpoint.authorize");
	}

	public String getOAuthTokenEndpoint() {
		return config_.getProperty("oms.auth.endpoint.token");
	}

	public String getOAuthProfileResource() {
		return config_.getProperty("oms.auth.endpoint.userinfo");
	}

	public String getAPIInfoEndpoint() {
		return config_.getProperty("oms.auth.endpoint.info");
	}
}
