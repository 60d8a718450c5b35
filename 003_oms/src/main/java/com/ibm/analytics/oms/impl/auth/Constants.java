package com.ibm.analytics.oms.impl.auth;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of the request parameters that Utilities handles.
 */
public class Constants {
	/** OAuth parameters: a new value replaces the old one. */
	public static final Set<String> OAuthParametersSet = set("client_id", "client_secret", "grant_type", "code",
			"redirect_uri", "refresh_token", "scope", "state", "response_type", "access_token");

	/** The settings of a request itself: a new value replaces the old one. */
	public static final Set<String> ConfigParametersSet = set("endpoint_uri", "http_request_method",
			"parameter_location");

	/** The parameters sent with a request for a protected resource. */
	public static final Set<String> ProtectedResourceParametersSet = set("access_token");

	private static Set<String> set(String... names) {
		return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(names)));
	}
}
