/*
 * Gives a session's user name, context and access token, and lets the user name be set.
 */
package com.ibm.analytics.oms.impl;

public interface ISessionInfo {
	public String getUsername();
	public String getContext();
	public String getAccessToken();
	public void setUserName(String userName);
}
