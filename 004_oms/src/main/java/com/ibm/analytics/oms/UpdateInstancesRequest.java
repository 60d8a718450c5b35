/*
 * Collects instances to update, seeded from the varargs constructor and extended with addInstance.
 * getInstances hands out a read-only view in insertion order that still shows later additions.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.IOMInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UpdateInstancesRequest extends MetadataRequest {
    private final List<IOMInstance> instances_ = new ArrayList<>();

    public UpdateInstancesRequest(IOMInstance... instances) {
        instances_.addAll(Arrays.asList(instances));
    }

    public void addInstance(IOMInstance instance) {
        instances_.add(instance);
    }

    public List<IOMInstance> getInstances() {
        return Collections.unmodifiableList(instances_);
    }
}
