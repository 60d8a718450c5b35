/*
 * Request carrying one instance whose output graph is wanted. The instance starts null and is set
 * only through setInstance.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.OMInstance;

public class GetOutputGraphRequest extends MetadataRequest {
    private OMInstance instance_ = null;

    public GetOutputGraphRequest() {

    }

    public void setInstance(OMInstance theInstance) {
        this.instance_ = theInstance;
    }

    public OMInstance getInstance() {
        return this.instance_;
    }
}
