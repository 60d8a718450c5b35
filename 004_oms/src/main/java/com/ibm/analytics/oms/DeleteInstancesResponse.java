/*
 * Accumulates the ids of deleted instances in the order they are added.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.OMInstanceId;

import java.util.ArrayList;
import java.util.List;

public class DeleteInstancesResponse extends MetadataResponse {
    private final List<OMInstanceId> deletedInstances_ = new ArrayList<>();

    public void addDeletedInstanceId(OMInstanceId deletedInstance) {
        deletedInstances_.add(deletedInstance);
    }

    /**
     * Returns the backing list itself, so changes by the caller alter this response.
     */
    public List<OMInstanceId> getDeletedInstanceIds() {
        return deletedInstances_;
    }
}
