package com.ibm.analytics.oms.model;

import java.net.URI;

/**
 * Names a repository by its kind and uri. Both may be null, and equals, hashCode and toString all
 * accept that.
 */
public class OMRepositoryId {

    private URI uri_;
    private OMRepositoryType type_;

    public URI getUri() {
        return uri_;
    }

    public void setUri(URI uri) {
        this.uri_ = uri;
    }

    public OMRepositoryType getType() {
        return this.type_;
    }

    public void setType(OMRepositoryType type) {
        this.type_ = type;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null fields hash as 0, so an id with neither field set hashes to 31 * (31 * 1 + 0) + 0 =
        // 961.
        result = prime * result + (this.type_ == null ? 0 : this.type_.hashCode());
        result = prime * result + (this.uri_ == null ? 0 : this.uri_.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // OMRepositoryId.
        if (getClass() != obj.getClass())
            return false;
        OMRepositoryId other = (OMRepositoryId) obj;
        // Reference comparison is enough for enum constants, and it also treats two null types as
        // equal.
        if (this.type_ != other.type_)
            return false;
        if (this.uri_ == null) {
            if (other.uri_ != null)
                return false;
        } else if (!this.uri_.equals(other.uri_))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "RepositoryId [type=" + this.type_ + ", uri=" + this.uri_ + "]";
    }

}
