/*
 * Mutable request naming one stored instance and one trait to detach from it, built like
 * AddTraitRequest. Both fields stay null until their setters are called.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMTraitId;

public class RemoveTraitRequest extends MetadataRequest {
    private OMInstanceId objectToUpdate_;
    private OMTraitId traitToRemove_;

    public OMInstanceId getObjectToUpdate() {
        return objectToUpdate_;
    }

    public void setObjectToUpdate(OMInstanceId objectToUpdate_) {
        this.objectToUpdate_ = objectToUpdate_;
    }

    public OMTraitId getTraitToRemove() {
        return traitToRemove_;
    }

    public void setTraitToRemove(OMTraitId traitId_) {
        this.traitToRemove_ = traitId_;
    }
}
