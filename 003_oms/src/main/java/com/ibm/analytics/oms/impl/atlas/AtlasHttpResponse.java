package com.ibm.analytics.oms.impl.atlas;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ibm.analytics.oms.exception.AtlasException;

/**
 * Atlas's answer to a request: the status, the body and, for a failed request, the error Atlas
 * reported in it.
 */
public class AtlasHttpResponse {
    private int statusCode_;
    private String reasonPhrase_;
    private String responseBody_;
    private String contentType_;

    /**
     * The body Atlas sends with a failed request: {"error": ..., "stackTrace": ...}.
     */
    public static class AtlasErrorResponse {
        private String error;
        private String stackTrace;

        public String getError() {
            return error;
        }

        public String getFormattedStackTrace() {
            return stackTrace;
        }

        /**
         * The server-side failure as an exception that prints Atlas's stack trace as its cause.
         */
        public AtlasException getException() {
            return new AtlasException(error, stackTrace);
        }
    }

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
    public AtlasErrorResponse getErrorResponse() {
        if (responseBody_ == null) {
            return null;
        }
        try {
            AtlasErrorResponse result = new Gson().fromJson(responseBody_, AtlasErrorResponse.class);
            return result != null && (result.error != null || result.stackTrace != null) ? result : null;
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return statusCode_ + " " + reasonPhrase_;
    }
}
