/*
 * Immutable holder for the instance returned by an id lookup; it keeps whatever the constructor
 * received, including null.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.IOMInstance;

public class GetInstanceByIdResponse extends MetadataResponse {
    private final IOMInstance instance_;
    public GetInstanceByIdResponse(IOMInstance instance) {
        this.instance_ = instance;
    }

    public IOMInstance getInstance()  {
        return instance_;
    }
}
