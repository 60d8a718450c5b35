/*
 * Identifies a reference by the id of its owning type plus the reference name. Two ids are equal
 * only when both parts match, and toString shows only the name.
 */
package com.ibm.analytics.oms.model;

import com.ibm.analytics.oms.impl.util.Utils;

public class OMReferenceId {

    private OMTypeId typeId_;
    private String name_;

    public OMReferenceId() {

    }

    public OMReferenceId(OMTypeId typeId, String name) {
        this.typeId_ = typeId;
        this.name_ = name;
    }

    public String getName() {
        return this.name_;
    }

    public void setName(String name) {
        this.name_ = name;
    }

    public OMTypeId getTypeId() {
        return this.typeId_;
    }

    public void setTypeId(OMTypeId typeId) {
        this.typeId_ = typeId;
    }

    @Override
    public int hashCode() {
        // Combines the name and then the type id as 37 * (37 * 17 + name hash) + type id hash;
        // both fields must be set before hashing.
        int result = 17;
        result = 37 * result + this.name_.hashCode();
        result = 37 * result + this.typeId_.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OMReferenceId)) {
            return false;
        }
        if (!Utils.areEqual(this.name_, ((OMReferenceId) other).getName())) {
            return false;
        }
        if (!Utils.areEqual(this.typeId_, ((OMReferenceId) other).getTypeId())) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.name_;
    }
}
