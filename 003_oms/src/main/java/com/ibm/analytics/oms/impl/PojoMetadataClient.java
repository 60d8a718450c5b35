/*
 * Implements the metadata client by wrapping each public request in an InternalMetadataRequest
 * that carries the session info, the current Atlas dispatcher and the connection options, then
 * passing it to a per-operation Atlas request handler. The constructor authenticates the caller,
 * or records the fixed user oms when authentication is disabled or bypassed. It can then check
 * Ranger permission for the session context, and it creates an access level for that context when
 * partitioning is on. Write operations pass through the authorization checker before their handler
 * runs, and trait changes then stamp modifiedByUser and modificationTimestamp. Reads by id are
 * checked after fetching, searches are filtered by the traits the checker accepts for reading, and
 * the object serves as its own proxy resolver.
 */
package com.ibm.analytics.oms.impl;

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
import com.ibm.analytics.oms.IMetadataRequest;
import com.ibm.analytics.oms.LineageRequest;
import com.ibm.analytics.oms.LineageResponse;
import com.ibm.analytics.oms.ListTypesRequest;
import com.ibm.analytics.oms.ListTypesResponse;
import com.ibm.analytics.oms.MetadataRequest;
import com.ibm.analytics.oms.MetadataResponse;
import com.ibm.analytics.oms.OmSearchResponse;
import com.ibm.analytics.oms.PojoConnectionOptions;
import com.ibm.analytics.oms.RegisterTypesRequest;
import com.ibm.analytics.oms.RegisterTypesResponse;
import com.ibm.analytics.oms.RemoveTraitRequest;
import com.ibm.analytics.oms.RemoveTraitResponse;
import com.ibm.analytics.oms.SearchRequest;
import com.ibm.analytics.oms.UpdateInstanceAttributeRequest;
import com.ibm.analytics.oms.UpdateInstanceAttributeResponse;
import com.ibm.analytics.oms.UpdateInstancesRequest;
import com.ibm.analytics.oms.UpdateInstancesResponse;
import com.ibm.analytics.oms.client.OmAuthorizationUtil;
import com.ibm.analytics.oms.client.SessionOptions;
import com.ibm.analytics.oms.exception.AuthorizationFailedException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.exception.ProxyResolutionException;
import com.ibm.analytics.oms.impl.atlas.AtlasPackageRegistry;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.DefaultAtlasHttpRequestDispatcher;
import com.ibm.analytics.oms.impl.atlas.IAtlasRequestDispatcher;
import com.ibm.analytics.oms.impl.atlas.handler.AddTraitRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.AtlasRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.CreateInstanceRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.DeleteInstanceRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.GetInstanceByIdRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.GetInstancesByTypeRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.GetTypeRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.LineageRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.ListTypesRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.RegisterTypesRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.RemoveTraitRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.SearchDslRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.SearchRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.UpdateInstanceAttributeRequestHandler;
import com.ibm.analytics.oms.impl.atlas.handler.UpdateInstancesRequestHandler;
import com.ibm.analytics.oms.impl.auth.OmAuthProcessor;
import com.ibm.analytics.oms.impl.auth.OmAuthSession;
import com.ibm.analytics.oms.impl.ranger.plugin.RangerOmsAuthorizationChecker;
import com.ibm.analytics.oms.instance.AbstractOMInstance;
import com.ibm.analytics.oms.instance.DelegatingOMInstance;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMPackageId;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTopLevelType;
import com.ibm.analytics.oms.model.OMTraitId;
import com.ibm.analytics.oms.model.OMTraitType;
import com.ibm.analytics.oms.model.OMTypeId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PojoMetadataClient implements IMetadataClient, IProxyResolver {

	private static final Logger logger_ = Logger.getLogger(PojoMetadataClient.class.getName());
	/**
	 * Captured into every internal request when that request is created, so replacing it through
	 * the setter affects only requests built afterwards.
	 */
	private IAtlasRequestDispatcher atlasRequestDispatcher_;
	/**
	 * Tracks registered packages per repository; registerTypes initializes it for the target
	 * repository before any package is added.
	 */
	private final AtlasPackageRegistry atlasPackageRegistry_ = new AtlasPackageRegistry(this);
	/**
	 * Consulted by getType before any handler call and handed to GetTypeRequestHandler; it can be
	 * swapped through setClassLookup.
	 */
	private IOMClassLookup classLookup_ = new MetadataClientOMClassLookup(this);
	private AuthorizationChecker authorizationChecker_;
	private PojoConnectionOptions connectionOptions_;
	private ISessionInfo sessionInfo_;
	/**
	 * Notified of each trait passed to registerTypes; the constructor adds the
	 * AuthorizationTraitCache singleton as its first listener.
	 */
	private List<ITraitChangeListener> traitHierarchChangeListeners_ = new ArrayList<>();

	public PojoMetadataClient(PojoConnectionOptions connectionOptions, SessionOptions sessionOptions)
			throws OMException {

		logger_.log(Level.INFO, "POJO Metadata Client created with connectionOptions: " + connectionOptions.toString());
		logger_.log(Level.INFO, "POJO Metadata Client created with sessionOptions: " + sessionOptions.toString());

		ISessionInfo sessionInfo = new DefaultSessionInfo(sessionOptions);
		sessionInfo_ = sessionInfo;
		connectionOptions_ = connectionOptions;
		traitHierarchChangeListeners_.add(AuthorizationTraitCache.getInstance());
		authorizationChecker_ = new AuthorizationChecker(this, this.sessionInfo_, connectionOptions);
		atlasRequestDispatcher_ = new DefaultAtlasHttpRequestDispatcher(connectionOptions);

		logger_.log(Level.INFO, "isAuthenticationDisabled() = " + connectionOptions_.isAuthenticationDisabled());

		// Authentication is bypassed only when the session's batch secret and the configured
		// secret are both non-null, non-empty and exactly equal, so an empty configured secret
		// never matches.
		boolean bypassAuthentication = false;
		String headerToBypassAuthentication = sessionOptions.getBatchSecret();
		if (headerToBypassAuthentication != null && !headerToBypassAuthentication.isEmpty()) {
			String secretCodeToBypassAuthentication = connectionOptions.getSecretToBypassAuthentication();
			if (secretCodeToBypassAuthentication != null && !secretCodeToBypassAuthentication.isEmpty()) {
				if (secretCodeToBypassAuthentication.equals(headerToBypassAuthentication)) {
					logger_.log(Level.INFO, "Authentication bypassed using secret code.");
					bypassAuthentication = true;
				}
			}
		}

		// The user name stored here is read later by the Ranger check, the authorization checker
		// and the modifiedByUser stamp, so it is settled first; without authentication the fixed
		// name oms is used.
		if (!connectionOptions_.isAuthenticationDisabled() && !bypassAuthentication) {
			OmAuthProcessor authProcessor = new OmAuthProcessor();

			OmAuthSession authSession = authProcessor.validateAccess(sessionOptions, connectionOptions.getBmAuthClientInfo());
			sessionInfo_.setUserName(authSession.getUserName());
		} else {
			sessionInfo_.setUserName("oms");
		}

		// Check authorization
		if (connectionOptions_.isAuthorizationEnabled()) {
			// Runs after the user name is set, so the permission check sees the authenticated
			// user; a denial aborts construction with AuthorizationFailedException.
			RangerOmsAuthorizationChecker authChecker = new RangerOmsAuthorizationChecker();
			if (!authChecker.checkPermission(sessionInfo_.getContext(), sessionInfo_.getUsername())) {
				throw new AuthorizationFailedException("User " + sessionInfo_.getUsername()
						+ " is not authorized to access context " + sessionInfo_.getContext());
			}
		}

		if (!connectionOptions_.isPartitioningDisabled()) {
			// throw an exception if context is null
			String context = sessionOptions.getContext();
			// The context is read from the raw session options and a null one is rejected.
			// Otherwise this client is passed to createAccessLevel after its dispatcher, session
			// info and checker fields are already assigned.
			if (context == null) {
				throw new OMValidationException("The context must be set since partitioning is enabled.");
			}
			// Create the access level for the context
			OmAuthorizationUtil.createAccessLevel(this, context, null);
		}
	}

	/**
	 * Requests built before this call keep the dispatcher they captured; only later requests use
	 * the new one.
	 */
	public void setAtlasHttpRequestRequestDispatcher(IAtlasRequestDispatcher dispatcher) {
		atlasRequestDispatcher_ = dispatcher;
	}

	public IAtlasRequestDispatcher getAtlasHttpRequestDispatcher() {
		return atlasRequestDispatcher_;
	}

	public RegisterTypesResponse registerTypes(RegisterTypesRequest req) throws OMException {
		logger_.log(Level.INFO, "registerTypes() called");
		// The registry is initialized before the types are sent, and packages are recorded only
		// after the handler returns, so a failing registration records no package.
		OMRepositoryId repoId = getRepositoryId(req);
		atlasPackageRegistry_.initializeIfNeeded(repoId);
		RegisterTypesResponse response = registerTypesInternal(req);
		// A set keeps each containing package once. For example, three types from one package plus
		// a trait from another lead to exactly two register calls.
		Set<OMPackageId> packagesBeingRegistered = new HashSet<>();
		for (OMClassType type : req.getTypesToRegister()) {
			packagesBeingRegistered.add(type.getContainingPackageId());
		}
		for (OMTraitType trait : req.getTraitsToRegister()) {
			packagesBeingRegistered.add(trait.getContainingPackageId());
		}
		for (OMPackageId pkg : packagesBeingRegistered) {
			atlasPackageRegistry_.register(repoId, pkg);
		}
		// Notify cache's
		for (OMTraitType type : req.getTraitsToRegister()) {
			// Each registered trait is announced only after its package has been recorded.
			fireTraitChanged(type);
		}

		return response;
	}

	/**
	 * Sends the request straight to the handler, with no registry bookkeeping or listener
	 * notification.
	 */
	public RegisterTypesResponse registerTypesInternal(RegisterTypesRequest req) throws OMException {
		return new RegisterTypesRequestHandler().processRequest(createInternalRequest(req));
	}

	@Override
	public ListTypesResponse listTypes(ListTypesRequest req) throws OMException {
		logger_.log(Level.INFO, "listTypes() called");
		InternalMetadataRequest<ListTypesRequest> internalReq = createInternalRequest(req);
		return new ListTypesRequestHandler().processRequest(internalReq);
	}

	public CreateInstancesResponse createInstances(CreateInstancesRequest req) throws OMException {
		logger_.log(Level.INFO, "createInstances() called");
		return processRequest(new CreateInstanceRequestHandler(), req);
	}

	public GetInstancesByTypeResponse getInstances(GetInstancesByTypeRequest req) throws OMException {
		logger_.log(Level.INFO, "getInstances() called");
		// Without partitioning, the type handler lists instances directly. With partitioning, a
		// search on the Atlas type name is used instead so that the read trait filters apply, and
		// only the ids of matching instances are kept.
		if (authorizationChecker_.isPartitioningDisabled()) {
			return processRequest(new GetInstancesByTypeRequestHandler(), req);
		} else {
			// Use Atlas search to get results.
			String typeName = AtlasUtils.getAtlasTypeName(req.getPackageId(), req.getTypeName());
			String query = typeName;
			SearchRequest searchReq = new SearchRequest(query);
			searchReq.setTargetRepository(req.getTargetRepository());
			OmSearchResponse searchResp = this.search(searchReq);
			GetInstancesByTypeResponse response = new GetInstancesByTypeResponse();
			for (IOMInstance inst : searchResp.getInstances()) {
				response.addId(inst.getInstanceId());
			}
			return response;
		}
	}

	@Override
	public GetInstanceByIdResponse getInstance(GetInstanceByIdRequest req) throws OMException {
		logger_.log(Level.INFO, "getInstance() called");
		// The internal overload performs the read check. The authorization trait is then removed
		// from the underlying instance, after unwrapping a DelegatingOMInstance, before the
		// response is returned.
		GetInstanceByIdResponse response = getInstance(new InternalGetInstanceByIdRequest(req));
		IOMInstance instance = response.getInstance();
		if (instance instanceof DelegatingOMInstance)
			instance = ((DelegatingOMInstance) instance).getDelegate();
		((AbstractOMInstance) instance).removeAuthorizationTrait();
		return response;
	}

	/**
	 * Fetches first and then checks read access on the fetched instance, so a denied read throws
	 * after retrieval but before anything is returned.
	 */
	private GetInstanceByIdResponse getInstance(InternalGetInstanceByIdRequest req) throws OMException {
		GetInstanceByIdResponse response = getInstance_(req);
		authorizationChecker_.checkReadAuthorization(req, response.getInstance());
		return response;
	}

	/**
	 * Package-visible fetch that performs no authorization check.
	 */
	GetInstanceByIdResponse getInstance_(InternalGetInstanceByIdRequest req) throws OMException {
		return processRequest(new GetInstanceByIdRequestHandler(this), req);
	}

	public AddTraitResponse addTrait(AddTraitRequest req) throws OMException {
		logger_.log(Level.INFO, "addTrait() called");
		// Write access is checked before the handler runs; system attributes are stamped only if
		// the handler reports that the trait was actually added.
		authorizationChecker_.checkWriteAuthorization(req, req.getObjectToUpdate());
		AddTraitResponse resp = processRequest(new AddTraitRequestHandler(), req);
		if (resp.isTraitAdded()) {
			OMRepositoryId repoId = getRepositoryId(req);
			updateSystemAttributes(req.getObjectToUpdate(), repoId);
		}
		return resp;
	}

	public UpdateInstanceAttributeResponse updateInstance(UpdateInstanceAttributeRequest req) throws OMException {
		logger_.log(Level.INFO, "updateInstance() called");
		// The public path checks write access once and always asks for the system attributes to be
		// stamped.
		authorizationChecker_.checkWriteAuthorization(req, req.getInstanceId());
		return updateInstance(req, true);
	}

	/**
	 * Runs the attribute handler and then stamps modifiedByUser and modificationTimestamp when
	 * updateSystemAttrs is true; it performs no authorization check of its own.
	 */
	private UpdateInstanceAttributeResponse updateInstance(UpdateInstanceAttributeRequest req, boolean updateSystemAttrs)
			throws OMException {
		logger_.log(Level.INFO, "updateInstance() called");
		UpdateInstanceAttributeResponse response = processRequest(new UpdateInstanceAttributeRequestHandler(this), req);
		if (updateSystemAttrs) {
			OMRepositoryId repoId = getRepositoryId(req);
			updateSystemAttributes(req.getInstanceId(), repoId);
		}
		return response;
	}

	public UpdateInstancesResponse updateInstances(UpdateInstancesRequest req) throws OMException {
		logger_.log(Level.INFO, "updateInstances() called");
		// Every instance is checked before any update is sent, so one denied instance aborts the
		// whole batch and nothing is written.
		for (IOMInstance instance : req.getInstances()) {
			authorizationChecker_.checkWriteAuthorization(req, instance.getInstanceId());
		}
		return processRequest(new UpdateInstancesRequestHandler(), req);
	}

	public RemoveTraitResponse removeTrait(RemoveTraitRequest req) throws OMException {
		logger_.log(Level.INFO, "removeTrait() called");
		authorizationChecker_.checkWriteAuthorization(req, req.getObjectToUpdate());
		// As in addTrait, stamping happens only when the handler reports that a trait was removed.
		RemoveTraitResponse resp = processRequest(new RemoveTraitRequestHandler(), req);
		if (resp.isTraitRemoved()) {
			OMRepositoryId repoId = getRepositoryId(req);
			updateSystemAttributes(req.getObjectToUpdate(), repoId);
		}
		return resp;
	}

	@Override
	public GetTypeResponse getType(GetTypeRequest req) throws OMException {
		logger_.log(Level.INFO, "getType() called");
		OMRepositoryId repo = getRepositoryId(req);
		OMTypeId typeId = req.getTypeId();
		// A cached type is served without a handler call; if the lookup still returns null, the
		// request falls through to the handler.
		if (classLookup_.isCached(typeId)) {
			OMTopLevelType type = classLookup_.lookupType(repo, typeId);
			if (type != null) {
				return new GetTypeResponse(type);
			}
		}
		GetTypeRequestHandler handler = new GetTypeRequestHandler(classLookup_, atlasPackageRegistry_);
		GetTypeResponse result = processRequest(handler, req);
		return result;
	}

	public LineageResponse getLineage(LineageRequest req) throws OMException {
		logger_.log(Level.INFO, "getLineage() called");
		return processRequest(new LineageRequestHandler(), req);
	}

	public DeleteInstancesResponse deleteInstances(DeleteInstancesRequest req) throws OMException {
		logger_.log(Level.INFO, "deleteInstances() called");
		// All ids are checked before the delete is sent, so a single denial deletes nothing.
		for (OMInstanceId instanceId : req.getInstanceIds()) {
			authorizationChecker_.checkWriteAuthorization(req, instanceId);
		}
		DeleteInstancesResponse response = processRequest(new DeleteInstanceRequestHandler(), req);
		return response;
	}

	@Deprecated
	public OmSearchResponse search(SearchRequest req) throws OMException {
		logger_.log(Level.INFO, "search() called");
		// With partitioning on, the handler receives the traits the caller may read; otherwise it
		// receives null.
		Collection<OMTraitId> traitFilters = null;
		if (!authorizationChecker_.isPartitioningDisabled()) {
			traitFilters = authorizationChecker_.getAcceptedTraitsForReadAccess(req);
		}
		return processRequest(new SearchRequestHandler(this, traitFilters), req);
	}

	private <R extends IMetadataRequest, RS extends MetadataResponse> RS processRequest(
			AtlasRequestHandler<R, RS> handler, R request) throws OMException {
		// The request is wrapped on every call, so it picks up the dispatcher and session info
		// current at that moment.
		InternalMetadataRequest<R> internalRequest = createInternalRequest(request);
		return handler.processRequest(internalRequest);
	}

	private <T extends IMetadataRequest> InternalMetadataRequest<T> createInternalRequest(T request) {
		return new InternalMetadataRequest<T>(sessionInfo_, atlasRequestDispatcher_, connectionOptions_, request);
	}

	/**
	 * Issues two separate attribute updates through the handler directly rather than through
	 * updateInstance, so they skip write checks and do not trigger another round of stamping. The
	 * timestamp is taken when the second request is built.
	 */
	private void updateSystemAttributes(OMInstanceId instance, OMRepositoryId targetRepository) throws OMException {

		// Update the "modifiedByUser" attribute
		UpdateInstanceAttributeRequest updateUserReq = new UpdateInstanceAttributeRequest(instance,
				"modifiedByUser", sessionInfo_.getUsername());
		updateUserReq.setTargetRepository(targetRepository);
		processRequest(new UpdateInstanceAttributeRequestHandler(this), updateUserReq);
		// Update the "modificationTimestamp" attribute
		UpdateInstanceAttributeRequest updateTimestampReq = new UpdateInstanceAttributeRequest(instance,
				"modificationTimestamp", new Date());
		updateTimestampReq.setTargetRepository(targetRepository);
		processRequest(new UpdateInstanceAttributeRequestHandler(this), updateTimestampReq);

	}

	/**
	 * Listeners are called in list order; an unchecked exception from one stops the remaining
	 * ones.
	 */
	private void fireTraitChanged(OMTraitType child) {
		for (ITraitChangeListener listener : traitHierarchChangeListeners_) {
			listener.traitChanged(child);
		}
	}

	private OMRepositoryId getRepositoryId(MetadataRequest req) throws OMValidationException {
		return AtlasUtils.getRepositoryId(connectionOptions_, req);
	}

	public IProxyResolver getProxyResolver() {
		return this;
	}

	// IProxyResolver API
	public void resolveProxy(IOMInstance proxy) throws ProxyResolutionException {
		// Resolution goes through the private getInstance with the proxy carried in the internal
		// request, so the read check applies; any OMException from the fetch or the check becomes
		// a ProxyResolutionException.
		try {
			GetInstanceByIdRequest req = new GetInstanceByIdRequest(proxy.getInstanceId());
			InternalGetInstanceByIdRequest internalReq = new InternalGetInstanceByIdRequest(proxy, req);
			this.getInstance(internalReq);
		} catch (OMException e) {
			throw new ProxyResolutionException("Could not resolve proxy for " + proxy.getInstanceId(), e);
		}

	}

	public void setClassLookup(IOMClassLookup lookup) {
		classLookup_ = lookup;
	}

	public IOMClassLookup getClassLookup() {
		return classLookup_;
	}

	public PojoConnectionOptions getConnectionOptions() {
		return connectionOptions_;
	}

	public OmSearchResponse searchDsl(SearchRequest req) throws OMException {
		logger_.log(Level.INFO, "searchAtlasDsl() called");
		Collection<OMTraitId> traitFilters = null;
		// Uses the same filter rule as search, but sends the request to the DSL handler.
		if (!authorizationChecker_.isPartitioningDisabled()) {
			traitFilters = authorizationChecker_.getAcceptedTraitsForReadAccess(req);
		}
		return processRequest(new SearchDslRequestHandler(this, traitFilters), req);
	}

}
