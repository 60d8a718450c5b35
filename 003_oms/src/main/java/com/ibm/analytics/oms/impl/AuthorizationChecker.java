package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.GetInstanceByIdRequest;
import com.ibm.analytics.oms.GetInstanceByIdResponse;
import com.ibm.analytics.oms.GetTypeRequest;
import com.ibm.analytics.oms.IMetadataRequest;
import com.ibm.analytics.oms.MetadataRequest;
import com.ibm.analytics.oms.PojoConnectionOptions;
import com.ibm.analytics.oms.base.OMAuthorizationPackage;
import com.ibm.analytics.oms.exception.AuthorizationFailedException;
import com.ibm.analytics.oms.exception.EntityNotFoundException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.TypeNotFoundException;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTraitId;
import com.ibm.analytics.oms.model.OMTraitType;
import com.ibm.analytics.oms.model.OMTypeId;

import java.util.Collection;
import java.util.HashSet;
import java.util.Stack;

/**
 * AuthorizationChecker checks read and write access to instances by comparing their
 * traits against the authorization trait of the session's context.
 * 
 *
 *
 */
public class AuthorizationChecker {
	
	/**
	 * One checker serves one session; the context trait resolved from it is cached in
	 * contextTrait_.
	 */
	private ISessionInfo sessionInfo_;
	private PojoMetadataClient client_;
	private PojoConnectionOptions connectionOptions_;
	private OMTraitType contextTrait_;

	public AuthorizationChecker(PojoMetadataClient client, ISessionInfo sessionOptions,
			PojoConnectionOptions options) {
		sessionInfo_ = sessionOptions;
		client_ = client;
		connectionOptions_ = options;
	}
	
	/**
	 * Throws an exception if read access is not allowed
	 * @param origReq
	 * @param instance
	 * @throws OMException 
	 */
	public void checkReadAuthorization(IMetadataRequest origReq, IOMInstance instance) throws OMException {
		if (!isReadAccessAllowed(origReq, instance)) {
			throw new AuthorizationFailedException("The current context (" 
					+ getContextTrait(origReq).getName() + 
					") does not allow access to the instance " + instance.getInstanceId());
		}
	}
	
	/**
	 * Checks read access for an instance in a given request. Make sure the request's 
	 * target repository is the same as the repository for the instance.
	 * 
	 * @param req
	 * @param instance
	 * @return true if read access is allowed by partitioning rules.
	 * @throws OMException
	 */
	public boolean isReadAccessAllowed(IMetadataRequest req, IOMInstance instance) throws OMException {
		// When partitioning is off every check passes without resolving the context trait or
		// touching the cache.
		if (isPartitioningDisabled()) {
			return true;
		}
		OMTraitType current = getContextTrait(req);
		// Read access is granted by the context trait or any descendant trait found on the
		// instance.
		return hasAuthorizationTraitOrItsSubTraits(instance, current);
	}
	

	/**
	 * Checks read access for an instance in a given request. Pass in the instance 
	 * id and the authorization checker will get the object from Atlas and get the 
	 * authorization traits from it. An instance that is not found is not readable.
	 * @param origReq
	 * @param instanceId
	 * @return true if read access is allowed by partitioning rules
	 * @throws OMException
	 */
	public boolean isReadAccessAllowed(MetadataRequest origReq, OMInstanceId instanceId) 
			throws OMException {
		
		if (isPartitioningDisabled()) {
			return true;
		}
		
		// The instance is fetched from the repository the original request targets, so ids are
		// resolved in the same repository.
		OMRepositoryId repoId 
		        = AtlasUtils.getRepositoryId(connectionOptions_, origReq);
		
		GetInstanceByIdRequest getReq = new GetInstanceByIdRequest(instanceId);
		getReq.setTargetRepository(repoId);
		
		try {
			// Goes through an internal request so this lookup is not itself subject to read
			// checks.
			GetInstanceByIdResponse response = getInstance_(getReq);
			return isReadAccessAllowed(origReq, response.getInstance());
		} catch (EntityNotFoundException e) {
			// A missing instance counts as unreadable instead of propagating the exception.
			return false;
		}
	}

	private GetInstanceByIdResponse getInstance_(GetInstanceByIdRequest getReq) 
			throws OMException {
		
		return client_.getInstance_(
				new InternalGetInstanceByIdRequest(getReq));
	}
	
	/**
	 * Throws an exception if write access is not allowed
	 * @param origReq
	 * @param instanceId
	 * @throws OMException 
	 */
	public void checkWriteAuthorization(MetadataRequest origReq, 
			           OMInstanceId instanceId) throws OMException {
		
		if (!isWriteAccessAllowed(origReq, instanceId)) {
			throw new AuthorizationFailedException("The current context (" 
					+ getContextTrait(origReq).getName() + 
					") does not allow changes to the instance " + instanceId + ".");
		}
	}

	/**
	 * Checks write access for an instance in a given request
	 * @param origReq
	 * @param instanceId
	 * @return true if write access is allowed by partitioning rules
	 * @throws OMException
	 */
	public boolean isWriteAccessAllowed(MetadataRequest origReq, OMInstanceId instanceId) throws OMException { 
		if (isPartitioningDisabled()) {
			return true;
		}
		
		OMRepositoryId repoId 
		        = AtlasUtils.getRepositoryId(connectionOptions_, origReq);
		
		GetInstanceByIdRequest getReq = new GetInstanceByIdRequest(instanceId);
		
		getReq.setTargetRepository(repoId);
		
		// Unlike the read path, a missing instance throws EntityNotFoundException here.
		GetInstanceByIdResponse response = getInstance_(getReq);
		
		return isWriteAccessAllowed(origReq, response.getInstance());
	}
	
	/**
	 * Returns all traits which allow read access in the request's provided context. This includes
	 * the provided context, and any traits which are subtraits of this.
	 * @param initialReq
	 * @return the context trait and all of its subtraits
	 * @throws OMException
	 */
	public Collection<OMTraitId> getAcceptedTraitsForReadAccess(IMetadataRequest initialReq) throws OMException {
		// A set, so a trait reachable through several parents is listed once.
		Collection<OMTraitId> traits = new HashSet<OMTraitId>();
		
		AuthorizationTraitCache cache = AuthorizationTraitCache.getInstance(); 
		Stack<OMTraitId> stack = new Stack<OMTraitId>();
		
		// Depth-first walk over the subtrait tree; a trait with several parents is visited once
		// per path and no cycle guard exists.
		stack.push(getContextTrait(initialReq).getTraitId());
		while (!stack.isEmpty()) {
			OMTraitId current = stack.pop();
			traits.add(current);
			
			Collection<OMTraitId> subTraits = cache.getSubTraits(current);
			
			for (OMTraitId subTrait : subTraits) {
				stack.push(subTrait);
			}
		} 
		return traits;
	}
	
	// Write access requires the context trait itself on the instance, not a subtrait
	public boolean isWriteAccessAllowed(IMetadataRequest origReq, IOMInstance instance) throws OMException {
		if (isPartitioningDisabled()) {
			return true;
		}
		
		OMTraitType current = getContextTrait(origReq);
		// Matches by trait name only; subtraits do not grant write access.
		return instance.hasTrait(current.getName());
	}
	
	private boolean hasAuthorizationTraitOrItsSubTraits(IOMInstance instance, OMTraitType trait) {
		AuthorizationTraitCache cache = AuthorizationTraitCache.getInstance(); 
		Stack<OMTraitId> stack = new Stack<OMTraitId>();
		stack.push(trait.getTraitId());
		while (!stack.isEmpty()) {
			OMTraitId current = stack.pop();
			
			// Stops at the first matching trait, so only the needed part of the hierarchy is
			// walked.
			if (instance.hasTrait(current)) {
				return true;
			}
			
			Collection<OMTraitId> subTraits = cache.getSubTraits(current);
			
			for (OMTraitId subTrait : subTraits) {
				stack.push(subTrait);
			}
		} 
		return false;
	}

	
	/**
	 * Resolved once and cached; later requests reuse it even if they target another repository.
	 */
	private OMTraitType getContextTrait(IMetadataRequest initialReq) throws OMException {
		 if (this.contextTrait_ == null) {
			 // The shared cache is filled lazily from the first request's repository.
			 if (!AuthorizationTraitCache.getInstance().isInitialized()) {
				 AuthorizationTraitCache.getInstance().initialize(client_, initialReq.getTargetRepository());
			 }
			 
			 OMTypeId traitId = new OMTypeId(OMAuthorizationPackage.getInstance().getUri(), 
					 OMAuthorizationPackage.getInstance().getName(), 
					 this.sessionInfo_.getContext());
			 GetTypeRequest req = new GetTypeRequest(initialReq.getTargetRepository(), traitId);
			 try {
				 contextTrait_ = client_.getType(req).getTypeAsOMTrait();
			 } catch (TypeNotFoundException e) {
				 // An unknown context becomes an authorization failure, not a type lookup error.
				 throw new AuthorizationFailedException("Invalid context: " + sessionInfo_.getContext(), e);
			 }
		 }
		 return contextTrait_;
	}
	
	public boolean isPartitioningDisabled() {
		return connectionOptions_.isPartitioningDisabled();
	}
}
