/*
 * Holds a response message and status code, set once by the two-argument constructor. There are no
 * setters, and the no-arg constructor leaves null and 0.
 */
package com.ibm.analytics.oms.impl.auth;

public class ConnectionResponse {
	private String responseMessage;
	private int responseCode;

	public ConnectionResponse() {
	}

	public ConnectionResponse(String respMessage, int respCode) {
		this.responseMessage = respMessage;
		this.responseCode = respCode;
	}

	public String getResponseMessage() {
		return this.responseMessage;
	}

	public int getResponseCode() {
		return this.responseCode;
	}
}
