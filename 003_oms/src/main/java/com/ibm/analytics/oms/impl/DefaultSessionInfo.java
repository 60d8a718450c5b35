/*
 * Supplies session details for a request. The context and access token are read on each call from
 * the SessionOptions given at construction, while the user name lives only here and stays null
 * until setUserName is called.
 */
package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.client.SessionOptions;

import java.util.List;

public class DefaultSessionInfo implements ISessionInfo {

	private String userName_;
	private List<String> parentLevels_;
	private SessionOptions sessionOptions_;
	
	public DefaultSessionInfo(SessionOptions options) {
		sessionOptions_ = options;
	}
	
	@Override
	public String getUsername() {
		return userName_;
	}

	@Override
	public String getContext() {
		return sessionOptions_.getContext();
	}

	@Override
	public String getAccessToken() {
		return sessionOptions_.getAccessToken();
	}

	@Override
	public void setUserName(String userName) {
		this.userName_ = userName;
	}
}
