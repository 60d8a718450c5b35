package com.ibm.analytics.oms.impl.auth;

import com.ibm.analytics.oms.impl.auth.exception.OmsBmGException;

import java.util.Map;

/**
 * A client of the sign-in service that validates a session's access token.
 */
public interface IAuthClient {
	AuthClientType getType();

	/**
	 * Reads the profile of the token's user and records the user's name in the session.
	 */
	Map<String, Object> getUserProfile(String accessToken, OmAuthSession authSession) throws OmsBmGException;

	String getAuthorizeEndpoint();

	String getUserName(Map<String, Object> userProfile);

	BMAuthClientInfo getAuthClientInfo();
}
