/*
 * Holds mutable connection settings for the in-process client.
 * PojoClientFactory.getConnectionOptions fills it from configuration, and the client and its
 * authorization checks read it. All flags start false and the Atlas retry budget starts at 180
 * attempts with an interval of 5000. One rule ties two flags together: isPartitioningDisabled
 * answers false whenever authorization is enabled.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.impl.auth.BMAuthClientInfo;

public class PojoConnectionOptions  {
	
	private boolean authorizationEnabled_ = false;
	private boolean authenticationDisabled_ = false;
	private boolean partitioningDisabled_ = false;
	private String atlasClientUrl_;
	/**
	 * These retry defaults apply unless oms.atlas.maxRetries or oms.atlas.retryInterval is
	 * configured.
	 */
	private int atlasMaxRetries_ = 180;
	private long atlasRetryInterval_ = 5000L;	
	private BMAuthClientInfo bmAuthClientInfo_ = null;
	/**
	 * Stays null when the configuration does not provide it.
	 */
	private String secretToBypassAuthentication_ = null;
	
	public int getAtlasMaxRetries() {
		return atlasMaxRetries_;
	}

	public void setAtlasMaxRetries(int atlasMaxRetries) {
		atlasMaxRetries_ = atlasMaxRetries;
	}


	public long getAtlasRetryInterval() {
		return atlasRetryInterval_;
	}

	public void setAtlasRetryInterval(long atlasRetryInterval) {
		atlasRetryInterval_ = atlasRetryInterval;
	}

	public boolean isAuthenticationDisabled() {
		return authenticationDisabled_;
	}
	
	public boolean isAuthorizationEnabled() {
		return authorizationEnabled_;
	}
	
	/**
	 * The authorization flag takes priority over the stored value. With authorizationEnabled_ true
	 * and partitioningDisabled_ true, this returns false, so AuthorizationChecker still enforces
	 * partitioning.
	 */
	public boolean isPartitioningDisabled() {
		if (isAuthorizationEnabled()) {
			return false; // explicitly not disabled 
		}
		return this.partitioningDisabled_;
	}
	
	public void setAuthenticationDisabled(boolean authenticationCheckingDisabled) {
		this.authenticationDisabled_ = authenticationCheckingDisabled;
	}
	
	public void setAuthorizationEnabled(boolean authorizationCheckingEnabled) {
		this.authorizationEnabled_ = authorizationCheckingEnabled;
	}
	
	public String getAtlasClientUrl() {
		return atlasClientUrl_;
	}

	public void setAtlasClientUrl(String atlasClientUrl) {
		this.atlasClientUrl_ = atlasClientUrl;
	}

	public void setPartitioningDisabled(boolean partitioningDisabled) {
		this.partitioningDisabled_ = partitioningDisabled;
	}
	
	/**
	 * The text leaves out the retry settings and the bypass value.
	 */
	@Override
	public String toString() {
		

		return "PojoConnectionOptions [authorizationCheckingEnabled=" + 
				authorizationEnabled_ + ", authenticationDisabled_="
				+ authenticationDisabled_ + ", partitioningDisabled_=" +
						partitioningDisabled_ + 
						", atlasClientUrl_=" + atlasClientUrl_ + ", "
								+ "bmAuthClientInfo_=[" + bmAuthClientInfo_ + "] ]";
	}
	
	/**
	 * Returns 0 on every call and reads no field, so it does not reflect atlasRetryInterval_.
	 */
	public long getConnectionRetryInterval() {
		return 0;
	}

	public BMAuthClientInfo getBmAuthClientInfo() {
		return bmAuthClientInfo_;
	}

	public void setBmAuthClientInfo(BMAuthClientInfo bmAuthClientInfo) {
		this.bmAuthClientInfo_ = bmAuthClientInfo;
	}

	public String getSecretToBypassAuthentication() {
		return secretToBypassAuthentication_;
	}

	public void setSecretToBypassAuthentication(String secretToBypassAuthentication) {
		this.secretToBypassAuthentication_ = secretToBypassAuthentication;
	}
	
}
