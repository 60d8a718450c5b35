/*
 * Request for a single stored instance by its id. The id is set in the constructor, can be
 * replaced through setInstanceId, and is never checked for null.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.OMInstanceId;

public class GetInstanceByIdRequest extends MetadataRequest {
    private OMInstanceId instanceId_;
    public GetInstanceByIdRequest(OMInstanceId instanceId) {
        this.instanceId_ = instanceId;
    }

    public void setInstanceId(OMInstanceId instanceId) {
        this.instanceId_ = instanceId;
    }

    public OMInstanceId getInstanceId() {
        return this.instanceId_;
    }
}
