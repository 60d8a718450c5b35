/*
 * Immutable request to list the types in one package, which is fixed at construction.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.model.OMPackage;

public class ListTypesRequest extends MetadataRequest {

    private final OMPackage pkg_;

    public ListTypesRequest(OMPackage pkg) {
        pkg_ = pkg;
    }

    public OMPackage getContainingPackage() {
        return pkg_;
    }

}
