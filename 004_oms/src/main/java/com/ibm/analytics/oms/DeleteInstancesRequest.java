/*
 * Holds the ids of instances to delete, either in a fresh list or in a list the caller supplies.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.OMInstanceId;

import java.util.ArrayList;
import java.util.List;

public class DeleteInstancesRequest extends MetadataRequest {
    private final List<OMInstanceId> instanceIds_;

    public DeleteInstancesRequest() {
        instanceIds_ = new ArrayList<>();
    }

    /**
     * The given list is stored without copying, so addInstanceId writes into the caller's list and
     * throws if that list is unmodifiable or null.
     */
    public DeleteInstancesRequest(List<OMInstanceId> instanceIds) {
        instanceIds_ = instanceIds;
    }

    public void addInstanceId(OMInstanceId instanceId) {
        instanceIds_.add(instanceId);
    }

    public List<OMInstanceId> getInstanceIds() {
        return instanceIds_;
    }
}
