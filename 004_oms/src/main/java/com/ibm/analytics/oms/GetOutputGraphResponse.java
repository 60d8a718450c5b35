/*
 * Collects instances in insertion order through addInstance. getDeletedInstances returns that same
 * backing list, not a copy.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.OMInstance;

import java.util.ArrayList;
import java.util.List;

public class GetOutputGraphResponse extends MetadataResponse {
    private final List<OMInstance> deletedInstances_ = new ArrayList<>();

    public void addInstance(OMInstance instance) {
        deletedInstances_.add(instance);
    }

    public List<OMInstance> getDeletedInstances() {
        return deletedInstances_;
    }

}
