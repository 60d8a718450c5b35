/*
 * Collects the instances to create, in insertion order. The list is seeded from the varargs
 * constructor and extended with addInstance.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.instance.IOMInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// OM Service API class
public class CreateInstancesRequest extends MetadataRequest {
    private final List<IOMInstance> instances_ = new ArrayList<>();

    /**
     * Calling with no arguments gives an empty list.
     */
    public CreateInstancesRequest(IOMInstance... instances) {
        instances_.addAll(Arrays.asList(instances));
    }

    public void addInstance(IOMInstance instance) {
        instances_.add(instance);
    }

    /**
     * Callers get a read-only view, so changes must go through addInstance; the view still shows
     * later additions.
     */
    public List<IOMInstance> getInstances() {
        return Collections.unmodifiableList(instances_);
    }
}
