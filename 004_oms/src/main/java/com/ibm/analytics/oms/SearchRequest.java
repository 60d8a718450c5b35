/*
 * Request holding a query string and a debug flag. The query comes from the constructor and can be
 * replaced, and the flag defaults to false.
 */
package com.ibm.analytics.oms;

public class SearchRequest extends MetadataRequest {
    private String query_ = null;
    private boolean debug_ = false;

    public SearchRequest(String theQuery) {
        this.query_ = theQuery;
    }

    public void setQuery(String theQuery) {
        this.query_ = theQuery;
    }

    public String getQuery() {
        return this.query_;
    }

    public boolean isDebug() {
        return debug_;
    }

    public void setDebug(boolean debug) {
        this.debug_ = debug;
    }
}
