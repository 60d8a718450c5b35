/*
 * Models a named link from an owning class type to a target class type, with lower and upper
 * bounds and containment and indexable flags. The constructor registers the new reference with its
 * owner. Every setter that changes a value first calls checkIfImmutable. Owner, target and reverse
 * end are held as resolvable wrappers and read through getValue, which may throw OMException.
 * Setting the reverse end of one reference also sets the other end.
 */
package com.ibm.analytics.oms.model;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.model.impl.ResolvableOMClass;
import com.ibm.analytics.oms.model.impl.ResolvableOMReference;

public class OMReference extends OMElement {

    public static final int MULTIPLICITY_ZERO = 0;
    public static final int MULTIPLICITY_ONE = 1;
    /**
     * Upper bound standing for "unbounded"; isRequired looks only at the lower bound.
     */
    public static final int MULTIPLICITY_MANY = Integer.MAX_VALUE;

    private ResolvableOMReference reverseReference_;
    private ResolvableOMClass containingType_;
    private ResolvableOMClass type_;
    private int lowerBound_;
    private int upperBound_;
    private boolean isContainment_;
    private boolean isIndexable_;

    public OMReference(OMClassType ownerType, String name) {
        super(name);
        this.containingType_ = new ResolvableOMClass(ownerType);
        ownerType.addReference(this);
    }

    public OMReference getReverseReference() throws OMException {
        if (this.reverseReference_ == null) {
            return null;
        }
        return this.reverseReference_.getValue();
    }

    /**
     * Links both ends and unlinks any previous partner. Example: a.setReverseReference(b) stores
     * b, then calls b.setReverseReference(a), which stores a; b's own callback is skipped because
     * a already points at b.
     */
    public void setReverseReference(OMReference reverseReference) throws OMException {

        if (Utils.areEqual(reverseReference, getReverseReference())) {
            // no change
            return;
        }

        checkIfImmutable();
        OMReference oldReverseReference = getReverseReference();
        if (oldReverseReference != null) {
            // Cleared before the old partner is told, so when that partner calls back with null,
            // this method sees no change and returns at once.
            this.reverseReference_ = null;
            oldReverseReference.setReverseReference(null);
        }
        this.reverseReference_ = ResolvableOMReference.create(reverseReference);
        if (reverseReference != null) {
            // Only calls back when the other end does not already point here.
            if (reverseReference.getReverseReference() != this) {
                // caution: this will trigger a change in the other
                // reference, and that will trigger another set in this
                // method. So protect against an endless recursion.
                reverseReference.setReverseReference(this);
            }
        }
    }

    public OMReferenceId getReferenceId() {
        return new OMReferenceId(this.containingType_.getId(), getName());
    }

    /**
     * setType must run first, since type_ is only assigned there; getTypeId has the same need.
     */
    public OMClassType getType() throws OMException {
        return this.type_.getValue();
    }

    public void setType(OMClassType type) {
        checkIfImmutable();
        this.type_ = new ResolvableOMClass(type);
    }

    public int getLowerBound() {
        return this.lowerBound_;
    }

    public void setLowerBound(int lowerBound) {
        checkIfImmutable();
        this.lowerBound_ = lowerBound;
    }

    public int getUpperBound() {
        return this.upperBound_;
    }

    public void setUpperBound(int upperBound) {
        checkIfImmutable();
        this.upperBound_ = upperBound;
    }

    public boolean isContainment() {
        return this.isContainment_;
    }

    public void setContainment(boolean isContainment) {
        checkIfImmutable();
        this.isContainment_ = isContainment;
    }

    public boolean isIndexable() {
        return this.isIndexable_;
    }

    public void setIndexable(boolean isIndexable) {
        checkIfImmutable();
        this.isIndexable_ = isIndexable;
    }

    public OMClassType getContainingType() throws OMException {
        return this.containingType_.getValue();
    }

    public boolean isRequired() {
        // The lower bound defaults to 0, so a new reference is optional until setLowerBound(1) or
        // higher.
        return this.lowerBound_ > 0;
    }

    public OMTypeId getTypeId() {
        return this.type_.getId();
    }
}
