package com.ibm.analytics.oms.client.impl;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ibm.analytics.oms.impl.util.OmsErrorResponse;

/**
 * The OMS server's answer to a request: the status, the body and, for a failed request, the
 * error the server reported in it.
 */
public class OmsHttpResponse {
    private int statusCode_;
    private String reasonPhrase_;
    private String responseBody_;
    private String contentType_;

    public int getStatusCode() {
        return statusCode_;
    }

    public void setStatusCode(int statusCode) {
        statusCode_ = statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase_;
    }

    public void setReasonPhrase(String reasonPhrase) {
        reasonPhrase_ = reasonPhrase;
    }

    public String getResponseBody() {
        return responseBody_;
    }

    public void setResponseBody(String responseBody) {
        responseBody_ = responseBody;
    }

    public String getContentType() {
        return contentType_;
    }

    public void setContentType(String contentType) {
        contentType_ = contentType;
    }

    /**
     * The error in the body, or null when the body holds none.
     */
    public OmsErrorResponse getErrorResponse() {
        if (responseBody_ == null) {
            return null;
        }
        try {
            OmsErrorResponse result = new Gson().fromJson(responseBody_, OmsErrorResponse.class);
            return result != null && (result.getMessage() != null || result.getErrorClass() != null) ? result : null;
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return statusCode_ + " " + reasonPhrase_;
    }
}
