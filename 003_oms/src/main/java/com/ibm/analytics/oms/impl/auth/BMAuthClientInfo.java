/*
 * Adds authorize, token and user-info endpoints to the base client info. The config constructor
 * runs the base constructor first, so the client id, secret and API info endpoint are read before
 * these three. Each of the three falls back to a built-in endpoint when its property is absent or
 * empty.
 */
package com.ibm.analytics.oms.impl.auth;

import com.ibm.analytics.oms.impl.util.OmConfiguration;

/**
 * This is an extension to AuthClientInfo to provide Bluemix specific endpoints such as authorize, token and user info
 *
 */
public class BMAuthClientInfo extends AuthClientInfo {

	private static final long serialVersionUID = 1L;

	private String authorizeEndPoint_;
	private String tokenEndPoint_;
	private String userInfoEndPoint_;

	/**
	 * The implicit super() call nulls the base fields as well, so an object built this way has
	 * every field null until the setters run.
	 */
	public BMAuthClientInfo() {
		authorizeEndPoint_=null;
		tokenEndPoint_=null;
		userInfoEndPoint_=null;
	}

	public BMAuthClientInfo(final OmConfiguration config) {
		super(config);
		
		authorizeEndPoint_=config.getProperty("oms.auth.endpoint.authorize");
		if (authorizeEndPoint_==null||authorizeEndPoint_.isEmpty()){
			authorizeEndPoint_="https://cloud-api.example/login/oauth/authorize";
		}
		tokenEndPoint_=config.getProperty("oms.auth.endpoint.token");
		if (tokenEndPoint_==null||tokenEndPoint_.isEmpty()){
			tokenEndPoint_="https://cloud-api.example/uaa/oauth/token";
		}
		
		userInfoEndPoint_= config.getProperty("oms.auth.endpoint.userinfo");
		if (userInfoEndPoint_==null||userInfoEndPoint_.isEmpty()){
			userInfoEndPoint_="https://iam.example:443/idaas/oidc/endpoint/default/userinfo";
		}
	
	}

	public String getAuthorizeEndPoint() {
		return authorizeEndPoint_;
	}

	public String getTokenEndPoint() {
		return tokenEndPoint_;
	}

	public String getUserInfoEndPoint() {
		return userInfoEndPoint_;
	}

	public void setAuthorizeEndPoint(final String authorizeEndPoint) {
		this.authorizeEndPoint_ = authorizeEndPoint;
	}

	public void setTokenEndPoint(final String tokenEndPoint) {
		this.tokenEndPoint_ = tokenEndPoint;
	}

	/**
	 * Sets the user-info endpoint, the same field getUserInfoEndPoint returns.
	 */
	public void setProfileResource(final String profileResource) {
		this.userInfoEndPoint_ = profileResource;
	}

	@Override
	public String toString() {
		// Unlike the base toString, this omits the API info endpoint. It masks the secret the same
		// way.
		return ("AuthorizeEndpoint: " + authorizeEndPoint_ + ", tokenEndPoint: " + tokenEndPoint_
				+ ", userInfoEndPoint: " + userInfoEndPoint_ + ", clientID: " + getClientId() + ", clientSecret: "
				+ "xxxxxxx" );
	}
}
