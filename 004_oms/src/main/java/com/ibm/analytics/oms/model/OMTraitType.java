/*
 * Represents a top-level trait that adds itself to its package's trait map when built. It keeps a
 * set of super traits that can be edited until the type is immutable.
 */
package com.ibm.analytics.oms.model;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class OMTraitType extends OMTopLevelType {

    /**
     * A HashSet, so adding a trait equal to one already present has no effect.
     */
    private final Collection<OMTraitType> superTypes_ = new HashSet<OMTraitType>();

    public OMTraitType(OMPackage pkg, String name) {
        super(pkg, name);
    }

    @Override
    protected void addToPackage(OMPackage pkg) {
        pkg.addTrait(this);
    }

    public Collection<OMTraitType> getSuperTypes() {
        return Collections.unmodifiableCollection(this.superTypes_);
    }

    public void addSuperType(OMTraitType superType) {
        checkIfImmutable();
        this.superTypes_.add(superType);
    }

    public OMTraitId getTraitId() {
        final OMTraitId result = new OMTraitId();
        // Copies the uri and name into a new OMPackageId, so changing the returned id leaves this
        // trait's package id untouched.
        result.setPackageId(new OMPackageId(getContainingPackageId().getUri(), getContainingPackageId().getName()));
        result.setTraitName(getName());
        return result;
    }

    public void setSuperTypes(Collection<OMTraitType> superTypes) {
        checkIfImmutable();
        this.superTypes_.clear();
        this.superTypes_.addAll(superTypes);
    }

}
