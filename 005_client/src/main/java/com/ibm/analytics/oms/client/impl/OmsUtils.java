package com.ibm.analytics.oms.client.impl;

import com.ibm.analytics.oms.exception.OMValidationException;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Helpers for the REST client's requests to the OMS server.
 */
public class OmsUtils {

    /**
     * The URL of an OMS REST API path under the server's base URL.
     */
    public static URI getOmsApiUri(String baseUrl, String path) throws OMValidationException {
        String uri = baseUrl.endsWith("/") ? baseUrl + path : baseUrl + '/' + path;
        try {
            return new URI(uri);
        } catch (URISyntaxException e) {
            throw new OMValidationException("The request URI generated for the OMS server (" + uri + ") is invalid", e);
        }
    }
}
