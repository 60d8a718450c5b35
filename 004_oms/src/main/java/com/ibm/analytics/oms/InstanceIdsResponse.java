/*
 * Shared base for responses that return instance ids in insertion order. getIdList returns the
 * live backing list, not a copy.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.OMInstanceId;

import java.util.ArrayList;
import java.util.List;

public class InstanceIdsResponse extends MetadataResponse {
    private final List<OMInstanceId> idList_ = new ArrayList<>();

    public void addId(OMInstanceId id) {
        this.idList_.add(id);
    }

    public List<OMInstanceId> getIdList() {
        return idList_;
    }
}
