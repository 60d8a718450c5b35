/*
 * Holds the authentication client's messages, each paired with a fixed id. The marks {0} and {1}
 * stand for the arguments supplied when a message is built.
 */
package com.ibm.analytics.oms.impl.auth;

/**
 * The messages of the authentication client, with their ids.
 */
public class Strings {
	public static final TextResource E_AUTHENTICATION_ERROR =
			new TextResource("OMSAUTH001E", "Authentication failed.");
	public static final TextResource E_USER_NOT_ENTITLED =
			new TextResource("OMSAUTH002E", "The user is not entitled to the space {0}.");
	public static final TextResource E_ERROR_READING_RESPONSE =
			new TextResource("OMSAUTH003E", "The answer of the authorization service could not be read.");
	/**
	 * Takes two arguments: the request target as {0} and the HTTP status as {1}.
	 */
	public static final TextResource E_UNSUCCESSFUL_HTTP_RESPONSECODE =
			new TextResource("OMSAUTH004E", "The request to {0} returned the HTTP status {1}.");
}
