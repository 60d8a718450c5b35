/*
 * Holds one top-level type definition and offers casting accessors that return null when the
 * stored type is not the requested kind.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMTopLevelType;
import com.ibm.analytics.oms.model.OMTraitType;

public class GetTypeResponse extends MetadataResponse {
    private OMTopLevelType result_ = null;

    public GetTypeResponse(OMTopLevelType theResult) {
        this.result_ = theResult;
    }

    public void setType(OMTopLevelType typeDef) {
        this.result_ = typeDef;
    }

    public OMTopLevelType getType() {
        return result_;
    }

    /**
     * Returns the same object cast to OMClassType. The result is null when the stored type is
     * unset or is not an OMClassType, so a null here does not mean that no type was found.
     */
    public OMClassType getTypeAsOMClassType() {
        if (result_ instanceof OMClassType) {
            return (OMClassType) result_;
        }
        return null;
    }

    /**
     * Mirrors getTypeAsOMClassType for traits, so callers test for null to learn the kind.
     */
    public OMTraitType getTypeAsOMTrait() {
        if (result_ instanceof OMTraitType) {
            return (OMTraitType) result_;
        }
        return null;
    }
}
