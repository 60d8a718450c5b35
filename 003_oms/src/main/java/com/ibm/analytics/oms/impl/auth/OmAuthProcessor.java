package com.ibm.analytics.oms.impl.auth;

import com.ibm.analytics.oms.client.SessionOptions;
import com.ibm.analytics.oms.exception.OMException;

/**
 * Authenticates a session: the sign-in service's profile for the session's access token names the
 * user.
 */
public class OmAuthProcessor {

	/**
	 * Fails with the auth client's exception when the service refuses the token.
	 */
	public OmAuthSession validateAccess(SessionOptions sessionOptions, BMAuthClientInfo clientInfo) throws OMException {
		IAuthClient client = AuthClientFactory.getAuthClient(sessionOptions, clientInfo);
		OmAuthSession session = new OmAuthSession(sessionOptions.getSpace());
		client.getUserProfile(sessionOptions.getAccessToken(), session);
		return session;
	}
}
