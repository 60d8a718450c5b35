package com.ibm.analytics.oms.impl.auth;

import com.ibm.analytics.oms.client.SessionOptions;
import com.ibm.analytics.oms.impl.auth.exception.SFException;

/**
 *  This class provides a factory method to create an authentication client.
 *  Currently, it only supports creation of UAA Client. 
 *
 */
public class AuthClientFactory {
	private AuthClientFactory() {
	}

	/**
	 * Always builds a UAAClient from the given client info; sessionOptions is not consulted.
	 */
	public static IAuthClient getAuthClient(SessionOptions sessionOptions, BMAuthClientInfo bmAuthClientInfo) throws SFException {
		IAuthClient client=new UAAClient(bmAuthClientInfo);
		
		return client;
	}
}
