/*
 * Pairs a package uri with its name; equality and hashing use only the name, while toString prints
 * only the uri.
 */
package com.ibm.analytics.oms.model;

import com.ibm.analytics.oms.impl.util.Utils;

public class OMPackageId {

    private String uri_;
    private String name_;

    /**
     * Leaves both fields null until the setters run.
     */
    public OMPackageId() {

    }

    public OMPackageId(String uri, String name) {
        this.uri_ = uri;
        this.name_ = name;
    }

    public String getName() {
        return this.name_;
    }

    public void setName(String name) {
        this.name_ = name;
    }

    public String getUri() {
        return this.uri_;
    }

    public void setUri(String uri) {
        this.uri_ = uri;
    }

    @Override
    public int hashCode() {
        // Hashes the name only, to match equals; ids ("u1", "p") and ("u2", "p") are equal and
        // hash alike. The name must be non-null here.
        int result = 17;
        result = 37 * result + this.name_.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OMPackageId)) {
            return false;
        }
        if (!Utils.areEqual(this.name_, ((OMPackageId) other).getName())) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.uri_;
    }
}
