/*
 * Mutable identifier for an instance, holding an id string, a repository id and a type id.
 * Equality and hashing use only the id string and the repository id.
 */
package com.ibm.analytics.oms.instance;

import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTypeId;

/**
 * Identifier for an Instance
 */
public class OMInstanceId {
    private String id_;
    private OMRepositoryId repositoryId_;
    /**
     * Ignored by equals and hashCode, so two identifiers that differ only in type id compare
     * equal.
     */
    private OMTypeId typeId_;

    public String getId() {
        return id_;
    }

    public void setId(String id) {
        id_ = id;
    }

    public OMRepositoryId getRepositoryId() {
        return repositoryId_;
    }

    public OMTypeId getTypeId() {
        return typeId_;
    }

    public void setTypeId(OMTypeId typeId) {
        this.typeId_ = typeId;
    }

    public void setRepositoryId(OMRepositoryId repositoryId) {
        this.repositoryId_ = repositoryId;
    }

    @Override
    public String toString() {
        // Returns only the id string, without repository or type, and returns null when no id is
        // set.
        return id_;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Changing id_ or repositoryId_ after the object is stored in a hash-based collection
        // changes this value, so the entry can no longer be found.
        result = prime * result + ((id_ == null) ? 0 : id_.hashCode());
        result = prime * result
                + ((repositoryId_ == null) ? 0 : repositoryId_.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Because of this exact class match, an instance of a subclass is never equal to a plain
        // OMInstanceId, even when the fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        OMInstanceId other = (OMInstanceId) obj;
        if (id_ == null) {
            if (other.id_ != null) {
                return false;
            }
        } else if (!id_.equals(other.id_)) {
            return false;
        }
        if (repositoryId_ == null) {
            if (other.repositoryId_ != null) {
                return false;
            }
        } else if (!repositoryId_.equals(other.repositoryId_)) {
            return false;
        }
        return true;
    }
}
