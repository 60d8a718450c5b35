/*
 * Turns each metadata client call into an HTTP request on an "omrs" REST path. It wraps the
 * caller's request in an InternalClientRequest that carries the access token, context, batch
 * secret, class lookup and this object as proxy resolver, then passes it to an OmsRequestHandler
 * along with the method, path and expected response class. Identifiers are added as URL parameters
 * and queries as GET parameters. The class also resolves proxies for its own class lookup by
 * fetching them through the same GET path as getInstance. getType reads that lookup before asking
 * the server and fills it afterwards.
 */
package com.ibm.analytics.oms.client.impl;

import com.ibm.analytics.oms.AddTraitRequest;
import com.ibm.analytics.oms.AddTraitResponse;
import com.ibm.analytics.oms.CreateInstancesRequest;
import com.ibm.analytics.oms.CreateInstancesResponse;
import com.ibm.analytics.oms.DeleteInstancesRequest;
import com.ibm.analytics.oms.DeleteInstancesResponse;
import com.ibm.analytics.oms.GetInstanceByIdRequest;
import com.ibm.analytics.oms.GetInstanceByIdResponse;
import com.ibm.analytics.oms.GetInstancesByTypeRequest;
import com.ibm.analytics.oms.GetInstancesByTypeResponse;
import com.ibm.analytics.oms.GetTypeRequest;
import com.ibm.analytics.oms.GetTypeResponse;
import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.LineageRequest;
import com.ibm.analytics.oms.LineageResponse;
import com.ibm.analytics.oms.ListTypesRequest;
import com.ibm.analytics.oms.ListTypesResponse;
import com.ibm.analytics.oms.MetadataRequest;
import com.ibm.analytics.oms.MetadataResponse;
import com.ibm.analytics.oms.OmSearchResponse;
import com.ibm.analytics.oms.RegisterTypesRequest;
import com.ibm.analytics.oms.RegisterTypesResponse;
import com.ibm.analytics.oms.RemoveTraitRequest;
import com.ibm.analytics.oms.RemoveTraitResponse;
import com.ibm.analytics.oms.SearchRequest;
import com.ibm.analytics.oms.UpdateInstanceAttributeRequest;
import com.ibm.analytics.oms.UpdateInstanceAttributeResponse;
import com.ibm.analytics.oms.UpdateInstancesRequest;
import com.ibm.analytics.oms.UpdateInstancesResponse;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.ProxyResolutionException;
import com.ibm.analytics.oms.impl.IOMClassLookup;
import com.ibm.analytics.oms.impl.IProxyResolver;
import com.ibm.analytics.oms.impl.InternalGetInstanceByIdRequest;
import com.ibm.analytics.oms.impl.MetadataClientOMClassLookup;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMTopLevelType;
import com.ibm.analytics.oms.model.OMTypeId;

import java.util.List;

/**
 * Implementation of IMetadataClient intended to hide interactions between
 * OMInstances and proxies.
 */
public class RestfulMetadataClient implements IMetadataClient, IProxyResolver {

    /**
     * Relative service paths given to the handler, which holds the base URI; search and searchDsl
     * differ only in which of these they use.
     */
    private static final String TYPES_API_PATH = "omrs/types"; //$NON-NLS-1$
    private static final String INSTANCES_API_PATH = "omrs/instances"; //$NON-NLS-1$
    private static final String SEARCH_API_PATH = "omrs/search"; //$NON-NLS-1$
    private static final String SEARCH_DSL_API_PATH = "omrs/searchDsl"; //$NON-NLS-1$
    private static final String LINEAGE_API_PATH = "omrs/lineage"; //$NON-NLS-1$
    private static final String UPDATE_INSTANCES_API_PATH = "omrs/updateInstances"; //$NON-NLS-1$

    /**
     * Built once from the options' URI and used for every server call; getOmsRequestHandler
     * returns this same object.
     */
    private OmsRequestHandler handler_;
    /**
     * The token, context and batch secret are read from the options once, at construction; every
     * request built afterwards carries these values.
     */
    private String accessToken_;
    private String context_;
    private String batchSecret_;

    /**
     * Receives this client at construction; getType both reads it and registers fetched class
     * types into it.
     */
    private final IOMClassLookup classLookup_;

    public RestfulMetadataClient(InternalRestClientOptions options) {
        this.classLookup_ = new MetadataClientOMClassLookup(this);
        String uriString = options.getUriString();
        this.handler_ = new OmsRequestHandler(uriString);
        this.accessToken_ = options.getAccessToken();
        this.context_ = options.getContext();
        this.batchSecret_ = options.getBatchSecret();
    }

    @Override
    public RegisterTypesResponse registerTypes(RegisterTypesRequest request) throws OMException {
        // The whole request is posted to the types path with no extra URL parameters.
        return processRequest(RequestType.POST, RestfulMetadataClient.TYPES_API_PATH, request,
                RegisterTypesResponse.class);
    }

    @Override
    public ListTypesResponse listTypes(ListTypesRequest request) throws OMException {
        InternalClientRequest internalReq = createInternalRequest(request);
        // The package name is the only URL parameter, so the listing is scoped to that one
        // package.
        internalReq.addInternalUrlParameters(request.getContainingPackage().getName());
        return handler_.processRequest(RequestType.GET, RestfulMetadataClient.TYPES_API_PATH, internalReq,
                ListTypesResponse.class);
    }

    /**
     * Every server call builds its request here, so each one carries the same token, context,
     * batch secret, class lookup and resolver.
     */
    private InternalClientRequest createInternalRequest(MetadataRequest request) {
        return new InternalClientRequest(request, classLookup_, this, accessToken_, context_, batchSecret_);
    }

    @Override
    public CreateInstancesResponse createInstances(CreateInstancesRequest request) throws OMException {
        // We want to create the instances and then update the instances in the
        // request
        // to have their assigned ID
        CreateInstancesResponse response = processRequest(RequestType.POST, RestfulMetadataClient.INSTANCES_API_PATH,
                request, CreateInstancesResponse.class);
        // Now update the instances to have the instance ID from the response
        List<IOMInstance> instances = request.getInstances();
        // Ids are paired with instances by position: with instances [p, q] and ids [a, b], p gets
        // a and q gets b. If the id list is shorter than the instance list, an
        // IndexOutOfBoundsException is thrown, and any extra ids are ignored.
        List<OMInstanceId> idList = response.getIdList();
        for (int i = 0; i < instances.size(); i++) {
            instances.get(i).setInstanceId(idList.get(i));
        }
        return response;
    }

    @Override
    public UpdateInstancesResponse updateInstances(UpdateInstancesRequest request) throws OMException {
        UpdateInstancesResponse response = processRequest(RequestType.PUT,
                RestfulMetadataClient.UPDATE_INSTANCES_API_PATH, request, UpdateInstancesResponse.class);
        // Now update the instances to have the instance ID from the response
        List<IOMInstance> instances = request.getInstances();
        // Uses the same positional pairing as createInstances, so the server's ids must come back
        // in the order the instances were sent.
        List<OMInstanceId> idList = response.getIdList();
        for (int i = 0; i < instances.size(); i++) {
            instances.get(i).setInstanceId(idList.get(i));
        }
        return response;
    }

    @Override
    public GetInstancesByTypeResponse getInstances(GetInstancesByTypeRequest request) throws OMException {
        InternalClientRequest internalReq = createInternalRequest(request);
        // The package id must come before the type name, because URL parameters are used in the
        // order they are added.
        internalReq.addInternalUrlParameters(request.getPackageId());
        internalReq.addInternalUrlParameters(request.getTypeName());
        return handler_.processRequest(RequestType.GET, RestfulMetadataClient.INSTANCES_API_PATH, internalReq,
                GetInstancesByTypeResponse.class);
    }

    @Override
    public GetInstanceByIdResponse getInstance(GetInstanceByIdRequest request) throws OMException {
        // Wraps the caller's request without a proxy; resolveProxy uses the same private method
        // but passes the proxy in.
        return this.getInstance(new InternalGetInstanceByIdRequest(request));
    }

    /**
     * Private method to retrieve an instance, used to implement
     * getInstance() and resolveProxy().
     */
    private GetInstanceByIdResponse getInstance(InternalGetInstanceByIdRequest request) throws OMException {
        InternalClientRequest internalReq = createInternalRequest(request);
        // The instance id alone identifies the target on the instances path.
        internalReq.addInternalUrlParameters(request.getRequest().getInstanceId().getId());
        return handler_.processRequest(RequestType.GET, RestfulMetadataClient.INSTANCES_API_PATH, internalReq,
                GetInstanceByIdResponse.class);
    }

    @Override
    public AddTraitResponse addTrait(AddTraitRequest request) throws OMException {
        InternalClientRequest internalReq = createInternalRequest(request);
        // The parameters form the object id followed by the literal "traits", and the trait to add
        // travels in the request body.
        internalReq.addInternalUrlParameters(request.getObjectToUpdate().getId());
        internalReq.addInternalUrlParameters("traits"); //$NON-NLS-1$
        return handler_.processRequest(RequestType.POST, RestfulMetadataClient.INSTANCES_API_PATH, internalReq,
                AddTraitResponse.class);
    }

    @Override
    public UpdateInstanceAttributeResponse updateInstance(UpdateInstanceAttributeRequest request) throws OMException {
        return processRequest(RequestType.PUT, RestfulMetadataClient.INSTANCES_API_PATH, request,
                UpdateInstanceAttributeResponse.class);
    }

    @Override
    public RemoveTraitResponse removeTrait(RemoveTraitRequest request) throws OMException {
        InternalClientRequest internalReq = createInternalRequest(request);
        // The parameters follow the same order as addTrait, then add the trait's package name and
        // trait name, so the DELETE names exactly one trait on one object.
        internalReq.addInternalUrlParameters(request.getObjectToUpdate().getId());
        internalReq.addInternalUrlParameters("traits"); //$NON-NLS-1$
        internalReq.addInternalUrlParameters(request.getTraitToRemove().getPackageId().getName());
        internalReq.addInternalUrlParameters(request.getTraitToRemove().getTraitName());
        return handler_.processRequest(RequestType.DELETE, RestfulMetadataClient.INSTANCES_API_PATH, internalReq,
                RemoveTraitResponse.class);
    }

    @Override
    public GetTypeResponse getType(GetTypeRequest request) throws OMException {
        // Rather than using the server, we'll first check the
        // OMClassLookup to see if we have it already cached.
        // Note we're not caching OMTraits here.
        OMTypeId typeId = request.getTypeId();
        // The call skips the server only when the type is marked cached and the lookup returns
        // non-null; a null lookup result falls through to the server request below.
        if(classLookup_.isCached(typeId)){
            // The lookup is scoped to the request's target repository, so a cached id may still
            // miss for a different repository.
            OMTopLevelType result = classLookup_.lookupType(request.getTargetRepository(), typeId);
            if(result != null){
                return new GetTypeResponse(result);
            }
        }
        // If the cache failed, we continue to the server
        InternalClientRequest internalReq = createInternalRequest(request);
        internalReq.addInternalUrlParameters(typeId.getPackageId().getName());
        internalReq.addInternalUrlParameters(typeId.getTypeName());
        GetTypeResponse resp = handler_.processRequest(RequestType.GET, RestfulMetadataClient.TYPES_API_PATH,
                internalReq, GetTypeResponse.class);
        // Register this type
        OMClassType result = resp.getTypeAsOMClassType();
        // Only responses that convert to an OMClassType are registered, so other type kinds go to
        // the server on every call.
        if(result != null){
            classLookup_.registerType(typeId, result);
        }
        return resp;
    }

    @Override
    public LineageResponse getLineage(LineageRequest request) throws OMException {
        InternalClientRequest internalReq = createInternalRequest(request);
        // Both values are sent as GET parameters; any lineage type other than INPUT, including
        // null, is sent as "output".
        internalReq.setInternalGetParameter("dataset", request.getDataSetName()); //$NON-NLS-1$
        internalReq.setInternalGetParameter("type", //$NON-NLS-1$
                request.getLineageType() == LineageRequest.TYPE.INPUT ? "input" //$NON-NLS-1$
                        : "output"); //$NON-NLS-1$
        return handler_.processRequest(RequestType.GET, RestfulMetadataClient.LINEAGE_API_PATH, internalReq,
                LineageResponse.class);
    }

    @Override
    public DeleteInstancesResponse deleteInstances(DeleteInstancesRequest request) throws OMException {
        InternalClientRequest internalReq = createInternalRequest(request);
        // The ids are joined into a single URL parameter separated by "$$". For example, ids x, y
        // and z become "x$$y$$z", and an empty id list yields an empty string.
        StringBuilder ids = new StringBuilder();
        for (OMInstanceId id : request.getInstanceIds()) {
            if (ids.length() == 0) {
                ids.append(id.getId());
            } else {
                ids.append("$$").append(id.getId()); //$NON-NLS-1$
            }
        }
        internalReq.addInternalUrlParameters(ids.toString());
        return handler_.processRequest(RequestType.DELETE, RestfulMetadataClient.INSTANCES_API_PATH, internalReq,
                DeleteInstancesResponse.class);
    }

    @Override
    public OmSearchResponse search(SearchRequest request) throws OMException {
        InternalClientRequest internalReq = createInternalRequest(request);
        // The query text is sent unchanged as a GET parameter on the search path.
        internalReq.setInternalGetParameter("query", request.getQuery()); //$NON-NLS-1$
        return handler_.processRequest(RequestType.GET, RestfulMetadataClient.SEARCH_API_PATH, internalReq,
                OmSearchResponse.class);
    }

    /**
     * Shared by calls that need no URL or GET parameters: it wraps the request and forwards it
     * with the given method, path and response class.
     */
    private <T extends MetadataResponse> T processRequest(RequestType type, String path, MetadataRequest request,
                                                          Class<T> responseClass) throws OMException {
        InternalClientRequest internalRequest = createInternalRequest(request);
        return handler_.processRequest(type, path, internalRequest, responseClass);
    }

    /**
     * Returns the live handler that this client uses, not a new one.
     */
    public OmsRequestHandler getOmsRequestHandler() {
        return handler_;
    }

    @Override
    public void resolveProxy(IOMInstance proxy) throws ProxyResolutionException {
        // Fetches the instance by the proxy's own id, with the proxy carried in the internal
        // request; the returned response is not used here.
        try {
            GetInstanceByIdRequest request = new GetInstanceByIdRequest(proxy.getInstanceId());
            this.getInstance(new InternalGetInstanceByIdRequest(proxy, request));
        } catch (OMException e) {
            // Any OMException from the fetch is rethrown as a ProxyResolutionException naming the
            // proxy's id, with the original exception as the cause.
            throw new ProxyResolutionException("Could not resolve proxy " + proxy.getInstanceId(), e); //$NON-NLS-1$
        }

    }

    @Override
    public OmSearchResponse searchDsl(SearchRequest req) throws OMException {
        InternalClientRequest internalReq = createInternalRequest(req);
        // Built the same way as search, with the query as a GET parameter, but sent to the DSL
        // search path.
        internalReq.setInternalGetParameter("query", req.getQuery());//$NON-NLS-1$
        return handler_.processRequest(RequestType.GET, RestfulMetadataClient.SEARCH_DSL_API_PATH, internalReq,
                OmSearchResponse.class);
    }

}
