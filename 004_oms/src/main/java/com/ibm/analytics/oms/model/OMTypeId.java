/*
 * Identifies a type by its package id and type name. Equality delegates to OMPackageId.equals,
 * which compares only package names, and the hash uses the package name, so the package uri
 * affects neither. equals tests getClass and the hash includes the class name, so an OMTraitId
 * never equals an OMTypeId with the same fields.
 */
package com.ibm.analytics.oms.model;

public class OMTypeId {

    private OMPackageId packageId_;
    private String typeName_;

    public OMTypeId() {

    }

    public OMTypeId(String packageUri, String packageName, String typeName) {
        this.packageId_ = new OMPackageId(packageUri, packageName);
        this.typeName_ = typeName;
    }

    public OMPackageId getPackageId() {
        return this.packageId_;
    }

    public void setPackageId(OMPackageId packageId) {
        this.packageId_ = packageId;
    }

    public String getTypeName() {
        return this.typeName_;
    }

    public void setTypeName(String typeName) {
        this.typeName_ = typeName;
    }

    /**
     * Without a package id only the bare type name is returned, e.g. "T"; otherwise "p::T".
     */
    public String getQualifiedName() {
        if (getPackageId() == null) {
            return getTypeName();
        }
        return getPackageId().getName() + "::" + getTypeName();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getClass().getName().hashCode();
        // Ids ("u1", "p", "T") and ("u2", "p", "T") are equal and hash alike, since only the
        // package name "p" enters.
        result = prime * result + ((this.packageId_ == null) ? 0 : this.packageId_.getName().hashCode());
        result = prime * result + ((this.typeName_ == null) ? 0 : this.typeName_.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final OMTypeId other = (OMTypeId) obj;
        if (this.packageId_ == null) {
            if (other.packageId_ != null)
                return false;
        } else if (!this.packageId_.equals(other.packageId_))
            return false;
        if (this.typeName_ == null) {
            if (other.typeName_ != null)
                return false;
        } else if (!this.typeName_.equals(other.typeName_))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return this.packageId_.getName() + "::" + this.typeName_;
    }

}
