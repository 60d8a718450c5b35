/*
 * Holds the type ids returned by a listing; the collection is stored and returned as given,
 * without copying or null checks.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.model.OMTypeId;

import java.util.Collection;

public class ListTypesResponse extends MetadataResponse {

    private final Collection<OMTypeId> typeIds_;

    public ListTypesResponse(Collection<OMTypeId> typeIds) {
        typeIds_ = typeIds;
    }

    public Collection<OMTypeId> getTypeIds() {
        return typeIds_;
    }
}
