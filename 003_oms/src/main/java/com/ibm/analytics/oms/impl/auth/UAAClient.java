/*
 * Implements an auth client that reads a user profile from the configured user-info endpoint and
 * stores its "sub" claim on the session as the user name. It can also ask a role-check endpoint
 * whether the token's user is a developer in the session's space. The profile call goes through
 * Utilities.getProtectedResource with the token passed as a request parameter. The role check
 * builds a query URL and reads the reply with getResult. The client info is fixed at construction,
 * while the config object is built only on first request.
 */
package com.ibm.analytics.oms.impl.auth;

import com.ibm.analytics.oms.impl.auth.exception.OmsBmGException;
import com.ibm.analytics.oms.impl.auth.exception.SFException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class UAAClient implements IAuthClient {
	private static final long serialVersionUID = 1L;
	public static final String USERNAME_PROFILE_PROPERTY = "user_name";
	public static final String FIRSTNAME_PROFILE_PROPERTY = "given_name";
	public static final String LASTNAME_PROFILE_PROPERTY = "family_name";
	public static final String EMAIL_PROFILE_PROPERTY = "email";
	public static final String SUB_PROFILE_PROPERTY = "sub";
	private BMAuthClientInfo clientInfo_ = null;
	/**
	 * Stays null until getAuthClientConfig first runs, after which that same instance is handed
	 * back.
	 */
	private volatile AuthClientConfig authClientConfig; // for lazy loading
	
	

	public UAAClient(BMAuthClientInfo clientInfo) 
							throws SFException {
	
		// clientInfo_ is held per instance, so each client keeps its own info.
		clientInfo_ = clientInfo;
	}
	
	protected AuthClientConfig getAuthClientConfig() throws 
												IOException, OmsBmGException {
		if (authClientConfig == null) {
			authClientConfig = new AuthClientConfig();
		}
		return authClientConfig;
	}


	@Override
	public AuthClientType getType() {
		AuthClientType clientType = AuthClientType.BLUEMIX;
		return clientType;
	}
	
	@Override
	public Map<String, Object> getUserProfile(String accessToken,
			OmAuthSession authSession) throws OmsBmGException {
		
		System.out.println("In UAAClient.getUserProfile()");
		Map<String, Object> result = null;
		Map<String, String[]> params = new HashMap<String, String[]>();
		// setParam replaces any earlier value, and a null endpoint leaves the key absent, which
		// getProtectedResource then reads as "". Only keys in
		// Constants.ProtectedResourceParametersSet are sent on; the method, URI and location are
		// read out separately.
		Utilities.setParam(params, "endpoint_uri", clientInfo_.getUserInfoEndPoint());
		Utilities.setParam(params, "access_token", accessToken);
		Utilities.setParam(params, "http_request_method",
											"GET");
		Utilities.setParam(params, "parameter_location",
										"HEADER");
		try {
			result = 
			    Utilities.getProtectedResource(params);
		} catch (IOException e) {
			e.printStackTrace();
			throw new OmsBmGException(e.getMessage(), e);
		}
		// doOAuthRequest returns null only when an argument is null, and then "NOUSERID" is kept.
		// A profile without "sub" sets the name to null, and a non-string "sub" throws
		// ClassCastException.
		String userName = "NOUSERID";
		if (result != null) {
			userName = (String)result.get(SUB_PROFILE_PROPERTY);			
			System.out.println("Found sub in the response: " + userName);
		}		
		
		authSession.setUserName(userName);
		
		return result;
	}
	
	@Override
	public String getAuthorizeEndpoint() {
		String authorizeEndPoint = clientInfo_.getAuthorizeEndPoint()+"/rolecheck";
		return authorizeEndPoint;
	}

	@Override
	public String getUserName(Map<String, Object> userProfile) {
		String userName = null;
		if (userProfile != null) {

			// Gives null for a null profile or a missing "sub"; unlike getUserProfile there is no
			// "NOUSERID" default.
			Object v = userProfile.get(SUB_PROFILE_PROPERTY);
			if (v != null)
				userName = (String) v;

		}
		return userName;
	}
	

	@Override
	public BMAuthClientInfo getAuthClientInfo() {
		 
		BMAuthClientInfo _clientInfo = clientInfo_;
		return _clientInfo;
	}
	
	private boolean checkAuthorization(String accessToken,
			OmAuthSession authSession) throws OmsBmGException {
		System.out.println("In UAAClient.checkAuthorization()");
		boolean hasaccess = false;

		// The space value is inserted as is: space "abc" gives
		// ".../rolecheck?space_guid=abc&role=developers".
		String url = getAuthorizeEndpoint() + "?space_guid="
				+ authSession.getSpace() + "&role=developers";

		System.out.println("UAAClient.checkAuthorization() url : " + url);
		try {
			Map<String, Object> jsonObject = Utilities.readValue(getResult(url,
					accessToken));
			// String.valueOf lets both Boolean true and the string "true" grant access; a missing
			// key becomes "null" and so counts as no access.
			Object hasaccessObj = jsonObject.get("hasaccess");
			if (String.valueOf(hasaccessObj).equalsIgnoreCase("true"))
				hasaccess = true;
			if (!hasaccess) {
				String msg = Strings.E_USER_NOT_ENTITLED.getText(new Object[]{authSession.getSpace()});
				System.out.println(msg);
			}
		} catch (Exception e) {
			String msg = Strings.E_ERROR_READING_RESPONSE.getText();
			throw new SFException(msg, Strings.E_AUTHENTICATION_ERROR.getMessageId(), e);
		}

		return hasaccess;
	}
	
	/**
	 * The cast to HttpsURLConnection means only an https URL works here; an http URL throws
	 * ClassCastException.
	 */
	private String getResult(String url, String token) throws IOException, SFException {
		System.out.println("In UAAClient.getResult()");
		String result = null;
		URL u = new URL(url);
		HttpsURLConnection con = (HttpsURLConnection) u.openConnection();
		con.addRequestProperty("Authorization", "bearer " + token);
		int rspCode = con.getResponseCode();
		if (rspCode == HttpURLConnection.HTTP_OK) {
			InputStream ins = con.getInputStream();
			InputStreamReader isr = new InputStreamReader(ins);
			BufferedReader in = new BufferedReader(isr);
			String inputLine;
			try {
				// Each line replaces the one before, so only the last line of the body is
				// returned; a body sent on a single line comes back whole.
				while ((inputLine = in.readLine()) != null)
					result = inputLine;
			} finally {
				in.close();
				isr.close();
				ins.close();
			}
		} else {
			// Any status other than 200, including other 2xx codes, raises an SFException that
			// carries the status, for example 403.
			String msg = Strings.E_UNSUCCESSFUL_HTTP_RESPONSECODE
											.getText(new Object[]{url, Integer.valueOf(rspCode)});
			SFException sfe =  new SFException(msg, Strings.E_AUTHENTICATION_ERROR.getMessageId());
			sfe.setResponseCode(rspCode);
			throw sfe;
		}

		return result;
	}
	

}
