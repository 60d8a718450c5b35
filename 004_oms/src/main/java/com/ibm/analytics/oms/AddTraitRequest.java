/*
 * Mutable request naming one stored instance and one trait to attach to it. Both fields start null
 * and are set only through the setters, since no constructor takes them.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMTraitId;

public class AddTraitRequest extends MetadataRequest {
    private OMInstanceId objectToUpdate_;
    private OMTraitId traitToAdd_;

    public OMInstanceId getObjectToUpdate() {
        return objectToUpdate_;
    }

    public void setObjectToUpdate(OMInstanceId objectToUpdate_) {
        this.objectToUpdate_ = objectToUpdate_;
    }

    public OMTraitId getTraitToAdd() {
        return traitToAdd_;
    }

    public void setTraitToAdd(OMTraitId traitId_) {
        this.traitToAdd_ = traitId_;
    }
}
