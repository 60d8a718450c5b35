package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMTraitId;

/**
 * Field named traitToAdd_ actually holds the trait to remove; only the remove accessors use it.
 */
public class RemoveTraitRequest extends MetadataRequest {
    private OMInstanceId objectToUpdate_;
    private OMTraitId traitToAdd_;

    public OMInstanceId getObjectToUpdate() {
        return objectToUpdate_;
    }

    public void setObjectToUpdate(OMInstanceId objectToUpdate_) {
        this.objectToUpdate_ = objectToUpdate_;
    }

    public OMTraitId getTraitToRemove() {
        return traitToAdd_;
    }

    public void setTraitToRemove(OMTraitId traitId_) {
        this.traitToAdd_ = traitId_;
    }
}
