/*
 * Lazily resolved model reference, identified by its owning type id plus a reference name.
 */
package com.ibm.analytics.oms.model.impl;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMReference;
import com.ibm.analytics.oms.model.OMReferenceId;

public class ResolvableOMReference extends AbstractResolvable<OMReferenceId, OMReference> {

	public ResolvableOMReference() {
    }

    protected ResolvableOMReference(OMReference reverseReference) {
        super(reverseReference.getReferenceId(), reverseReference);
    }

    /**
     * Null in gives null out, so optional references wrap without a check.
     */
    public static ResolvableOMReference create(OMReference ref) {
        if (ref == null) return null;
        return new ResolvableOMReference(ref);
    }

	@Override
	protected OMReference resolve(OMReferenceId id) throws OMException {
        // Resolution takes two steps: first find the owning class by the id's type id, then find
        // the reference on it by name.
        OMClassType ct = lookup_.lookupClass(id.getTypeId());
        return ct.getReference(id.getName());
	}

}
