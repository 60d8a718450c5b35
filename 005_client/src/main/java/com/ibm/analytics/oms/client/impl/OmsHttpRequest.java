package com.ibm.analytics.oms.client.impl;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * A request to the OMS server as the handler builds it: the method, the URI with its query
 * parameters, the JSON body and the values of the Oms-Context and Batch-Secret headers.
 */
public class OmsHttpRequest {
    private RequestType requestType_;
    private URI uri_;
    private String json_;
    private String context_;
    private String batchSecret_;

    public RequestType getRequestType() {
        return requestType_;
    }

    public void setRequestType(RequestType requestType) {
        requestType_ = requestType;
    }

    public URI getUri() {
        return uri_;
    }

    public void setUri(URI uri) {
        uri_ = uri;
    }

    public String getJson() {
        return json_;
    }

    public void setJson(String json) {
        json_ = json;
    }

    public String getContext() {
        return context_;
    }

    public void setContext(String context) {
        context_ = context;
    }

    public String getBatchSecret() {
        return batchSecret_;
    }

    public void setBatchSecret(String batchSecret) {
        batchSecret_ = batchSecret;
    }

    /**
     * Appends name=value to the URI's query, the value URL-encoded, so that queries with spaces
     * and quotes travel as they are.
     */
    public void addParameter(String name, String value) throws URISyntaxException {
        try {
            String uri = uri_.toString();
            uri_ = new URI(uri + (uri_.getRawQuery() == null ? '?' : '&') + name + '='
                    + (value == null ? "" : URLEncoder.encode(value, "UTF-8").replace("+", "%20")));
        } catch (UnsupportedEncodingException e) {
            throw new URISyntaxException(value, e.getMessage());
        }
    }

    @Override
    public String toString() {
        return requestType_ + " " + uri_;
    }
}
