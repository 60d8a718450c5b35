package com.ibm.analytics.oms.impl.auth;

import com.ibm.analytics.oms.impl.util.OmConfiguration;

import java.io.Serializable;

/**
 * This is a container to hold clientID, clientSecret and APIInfo endpoint.
 * Different authentication endpoint can have it subclassed and may provide more data members.
 *
 */
public class AuthClientInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clientId_;
	private String clientSecret_;
	private String apiInfoEndPoint_;

	/**
	 * Leaves every field null; callers fill them through the setters.
	 */
	public AuthClientInfo() {
		clientId_=null;
		clientSecret_=null;
		apiInfoEndPoint_=null;
	}

	public AuthClientInfo(final OmConfiguration config) {
			
			// The id and secret get no fallback and stay null when their properties are absent.
			clientId_=config.getProperty("oms.auth.client_id");
			clientSecret_=config.getProperty("oms.auth.client_secret");
			apiInfoEndPoint_=config.getProperty("oms.auth.endpoint.info");
			// An absent or empty endpoint property falls back to a built-in endpoint, so after
			// this constructor the endpoint is never null or empty.
			if (apiInfoEndPoint_==null ||apiInfoEndPoint_.isEmpty()){
				apiInfoEndPoint_="https://cloud-api.example";
			}
		

	}

	public String getClientId() {
		return clientId_;
	}

	public String getClientSecret() {
		return clientSecret_;
	}

	public void setClientId(final String clientID) {
		this.clientId_ = clientID;
	}

	public void setClientSecret(final String clientSecret) {
		this.clientSecret_ = clientSecret;
	}

	public String getAPIInfoEndPoint() {
		return apiInfoEndPoint_;
	}

	public void setAPIInfoEndPoint(final String apiInfoEndPoint) {
		this.apiInfoEndPoint_ = apiInfoEndPoint;
	}

	@Override
	public String toString() {
		// The secret always prints as a fixed mask, so this text never shows the real secret. Null
		// fields print as "null".
		return ("APIInfoEndpoint: " + apiInfoEndPoint_ + ", ClientID: " + clientId_ + ", ClientSecret: " + "xxxxxxx" );
	}
}
