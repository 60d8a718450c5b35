/*
 * Base for types that live directly in a package. It stores the package id, builds qualified names
 * of the form "package::type" and type ids, and adds the package id to equality. The public
 * two-argument constructor requires a package, then calls the subclass hook addToPackage to
 * register the new type.
 */
package com.ibm.analytics.oms.model;

import com.ibm.analytics.oms.impl.util.Utils;

public abstract class OMTopLevelType extends OMElement {

    // Only the id of the containing package is kept, not the package itself.
    private OMPackageId pkgId_;

    protected abstract void addToPackage(OMPackage pkg);

    public void setPkgId(OMPackageId pkgId) {
        this.pkgId_ = pkgId;
    }

    public OMTopLevelType() {
        this.pkgId_ = null;
    }

    /**
     * pkgId_ is set before addToPackage runs. Subclass field initialisers have not run yet at that
     * point, so overrides may use only state set by OMElement or this class.
     */
    public OMTopLevelType(OMPackage pkg, String name) {
        super(name);
        if (pkg == null) {
            throw new IllegalArgumentException("The package is required");
        }
        this.pkgId_ = pkg.getId();
        addToPackage(pkg);
    }

    protected OMTopLevelType(String name) {
        super(name);
        this.pkgId_ = null;
    }

    public OMPackageId getContainingPackageId() {
        return this.pkgId_;
    }

    public String getQualifiedName() {
        if (getContainingPackageId() == null) {
            return getName();
        }
        return getContainingPackageId().getName() + "::" + getName();
    }

    /**
     * The returned id shares this type's OMPackageId object rather than a copy.
     */
    public OMTypeId getTypeId() {
        final OMTypeId result = new OMTypeId();
        result.setPackageId(getContainingPackageId());
        result.setTypeName(getName());
        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 37 * result + (this.pkgId_ == null ? 0 : this.pkgId_.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }
        if (!Utils.areEqual(this.pkgId_, ((OMTopLevelType) other).getContainingPackageId())) {
            return false;
        }
        return true;
    }

}
