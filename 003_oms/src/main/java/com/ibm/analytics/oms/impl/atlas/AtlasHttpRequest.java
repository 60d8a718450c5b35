package com.ibm.analytics.oms.impl.atlas;

import com.ibm.analytics.oms.impl.RequestType;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * A request to Atlas as the handlers build it: the method, the URI with its query parameters and
 * the JSON body.
 */
public class AtlasHttpRequest {
    private RequestType requestType_;
    private URI uri_;
    private String json_;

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

    /**
     * Appends name=value to the URI's query, the value URL-encoded, so that queries with spaces
     * and quotes travel as they are.
     */
    public void addParameter(String name, String value) throws URISyntaxException {
        try {
            String uri = uri_.toString();
            uri_ = new URI(uri + (uri_.getRawQuery() == null ? '?' : '&') + name + '='
                    + URLEncoder.encode(value, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new URISyntaxException(value, e.getMessage());
        }
    }

    @Override
    public String toString() {
        return requestType_ + " " + uri_;
    }
}
