/*
 * Contract for a metadata client in which each operation takes its own request class and returns a
 * matching response class. Every request class shown extends MetadataRequest, so each one carries
 * its target repository. Every response class shown extends MetadataResponse. Any operation may
 * fail with OMException.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.exception.OMException;

public interface IMetadataClient {

    RegisterTypesResponse registerTypes(RegisterTypesRequest request) throws OMException;
    ListTypesResponse listTypes(ListTypesRequest request) throws OMException;
    GetTypeResponse getType(GetTypeRequest request) throws OMException;
    CreateInstancesResponse createInstances(CreateInstancesRequest request) throws OMException;
    @Deprecated
    GetInstancesByTypeResponse getInstances(GetInstancesByTypeRequest request) throws OMException;
    GetInstanceByIdResponse getInstance(GetInstanceByIdRequest request) throws OMException;
    UpdateInstanceAttributeResponse updateInstance(UpdateInstanceAttributeRequest request) throws OMException;
    UpdateInstancesResponse updateInstances(UpdateInstancesRequest request) throws OMException;
    DeleteInstancesResponse deleteInstances(DeleteInstancesRequest request) throws OMException;
    AddTraitResponse addTrait(AddTraitRequest request) throws OMException;
    RemoveTraitResponse removeTrait(RemoveTraitRequest request) throws OMException;
    /**
     * searchDsl accepts the same SearchRequest and returns the same OmSearchResponse as this
     * deprecated method.
     */
    @Deprecated
    OmSearchResponse search(SearchRequest request) throws OMException;
    OmSearchResponse searchDsl(SearchRequest request) throws OMException;
    LineageResponse getLineage(LineageRequest request) throws OMException;
}
