/*
 * Holds the per-session settings handed to a factory's createClient: access token, batch secret,
 * org, space, service, context and repository id. Every field starts as null and is a plain
 * mutable property. The setters do no validation, so null or empty values are stored as given and
 * it is up to the client implementation to decide which of them it needs.
 */
package com.ibm.analytics.oms.client;

import com.ibm.analytics.oms.model.OMRepositoryId;

public class SessionOptions {
	public static final String DEFAULT_SYSTEM_USER_NAME = "oms";
	private String accessToken_ = null;
	private String batchSecret_ = null;
	private String org_ = null;
	private String space_ = null;
	private String service_ = null;
	private String context_ = null;
	/**
	 * Null means no repository was chosen for the session.
	 */
	private OMRepositoryId repoId_ = null;

	public String getAccessToken() {
		return accessToken_;
	}

	public void setAccessToken(String accessToken) {
		accessToken_ = accessToken;
	}

	public String getBatchSecret() {
		return batchSecret_;
	}

	public void setBatchSecret(String batchSecret) {
		batchSecret_ = batchSecret;
	}

	public String getOrg() {
		return org_;
	}

	public void setOrg(String org) {
		this.org_ = org;
	}

	public String getSpace() {
		return space_;
	}

	public void setSpace(String space) {
		this.space_ = space;
	}

	public String getService() {
		return service_;
	}

	public void setService(String service) {
		this.service_ = service;
	}

	public String getContext() {
		return context_;
	}

	public void setContext(String context) {
		context_ = context;
	}

	public OMRepositoryId getRepositoryId() {
		return repoId_;
	}

	/**
	 * The reference is stored directly; later changes to the passed object are visible through
	 * this holder.
	 */
	public void setRepositoryId(OMRepositoryId repositoryId) {
		repoId_ = repositoryId;
	}

	/**
	 * Prints the session details without the access token.
	 */
	@Override
	public String toString() {
		// The access token, batch secret, org and service are left out of this text.
		return "SessionOptions [space ="
				+ space_ + ", context =" + context_ + ", repoId ="
				+ this.repoId_ + "]";
	}
}
