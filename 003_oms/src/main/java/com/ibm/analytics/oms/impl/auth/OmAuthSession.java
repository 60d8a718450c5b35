package com.ibm.analytics.oms.impl.auth;

/**
 * The user and space of an authenticated session.
 */
public class OmAuthSession {
	private String userName_;
	private final String space_;

	public OmAuthSession(String space) {
		space_ = space;
	}

	public String getUserName() {
		return userName_;
	}

	public void setUserName(String userName) {
		userName_ = userName;
	}

	public String getSpace() {
		return space_;
	}
}
