/*
 * Thin facade that builds one SSOService in its constructor and passes each endpoint request on to
 * it. Nothing is cached here, so every getter asks the service again. Construction fails with
 * IOException or OmsBmGException when creating the service throws them.
 */
package com.ibm.analytics.oms.impl.auth;

import com.ibm.analytics.oms.impl.auth.exception.OmsBmGException;

import java.io.IOException;

/**
 *  This class provides the OAuth and API information endpoints obtained from the SSO service.
 *
 */
public class AuthClientConfig {
	private final SSOService ssoService;

	public AuthClientConfig() throws IOException, OmsBmGException {
		ssoService = new SSOService();
	}

	public String getOAuthAuthorizeEndpoint() {
		String authorizeEndPoint = ssoService.getOAuthAuthorizeEndpoint();
		return authorizeEndPoint;
	}

	public String getOAuthTokenEndpoint() {
		String tokenEndPoint = ssoService.getOAuthTokenEndpoint();
		return tokenEndPoint;
	}

	public String getOAuthProfileResource() {
		String profileResource = ssoService.getOAuthProfileResource();
		return profileResource;
	}

	public String getAPIInfoEndpoint() {
		String apiInfoEndpoint = ssoService.getAPIInfoEndpoint();
		return apiInfoEndpoint;
	}

}
