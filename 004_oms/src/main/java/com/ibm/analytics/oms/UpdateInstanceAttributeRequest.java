/*
 * Request to set one named attribute of one stored instance to a new value. All three are given at
 * construction, and each can be replaced later through its setter.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.OMInstanceId;

/**
 * Request wrapper for attribute updates.
 */
public class UpdateInstanceAttributeRequest extends MetadataRequest {
    private OMInstanceId instanceId_;
    private String attrName_;
    /**
     * Typed as Object, so any value, including null, is stored here without checks.
     */
    private Object attrValue_;

    public UpdateInstanceAttributeRequest(OMInstanceId inst, String name, Object value) {
        this.instanceId_ = inst;
        this.attrName_ = name;
        this.attrValue_ = value;
    }

    public OMInstanceId getInstanceId() {
        return instanceId_;
    }

    public void setInstanceId(OMInstanceId instanceId) {
        this.instanceId_ = instanceId;
    }

    public String getAttrName() {
        return attrName_;
    }

    public void setAttrName(String attrName) {
        this.attrName_ = attrName;
    }

    public Object getAttrValue() {
        return attrValue_;
    }

    public void setAttrValue(Object attrValue) {
        this.attrValue_ = attrValue;
    }
}
