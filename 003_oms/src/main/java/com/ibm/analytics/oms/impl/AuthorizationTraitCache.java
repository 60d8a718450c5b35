package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.GetTypeRequest;
import com.ibm.analytics.oms.GetTypeResponse;
import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.ListTypesRequest;
import com.ibm.analytics.oms.ListTypesResponse;
import com.ibm.analytics.oms.base.OMAuthorizationPackage;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTraitId;
import com.ibm.analytics.oms.model.OMTraitType;
import com.ibm.analytics.oms.model.OMTypeId;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * This cache contains a cache of the superclass-subclass relationship of traits under the OMAuthorization system.
 *
 *
 */
public class AuthorizationTraitCache implements ITraitChangeListener {
	
	/**
	 * Maps each supertrait id to its direct subtrait ids; null means not yet initialized.
	 */
	private Map<OMTraitId, Collection<OMTraitId>> subClassCache_ = null;
	
	// A single shared instance, since it only caches the types of the OMAuthorization package
	private static final AuthorizationTraitCache instance_ = new AuthorizationTraitCache();
	
	private AuthorizationTraitCache() {

	}
	
	public static AuthorizationTraitCache getInstance() {
		return instance_;
	}
	
	public synchronized boolean isInitialized() {
		return subClassCache_ != null;
	}
	
	/**
	 * Replaces any earlier content; the map is assigned before loading, and a failure midway leaves
	 * the cache uninitialized.
	 */
	public synchronized void initialize(IMetadataClient client, OMRepositoryId repo) throws OMException {
		subClassCache_= new HashMap<OMTraitId, Collection<OMTraitId>>();
		boolean loaded = false;
		try {
		// First, get a list of all the authorization elements
		Collection<OMTypeId> foundTypes = getAuthorizationTypeIds(client, repo);

		// Next, look up each of these types as a trait.
		Queue<OMTypeId> lookupQueue = new LinkedList<OMTypeId>(foundTypes);

		// With the found trait, build up a list of their subtypes.
		while (lookupQueue.size() > 0) {
			// Entries may already have been removed by processOMTrait when reached as a
			// supertrait, saving duplicate lookups.
			OMTypeId nextTypeId = lookupQueue.remove();
			OMTraitType trait = lookupTypeDefinition(client, nextTypeId, repo);
			if (trait != null) {
				processOMTrait(lookupQueue, trait);
			}
		}
		loaded = true;
		} finally {
			if (!loaded) {
				subClassCache_ = null;
			}
		}
	}
	
	/**
	 * Gets direct subclasses of a given trait. The intention is to iterate down all of the descendants in order to
	 * fully process an instance.
	 * 
	 * @param trait
	 * @return the direct subtraits, or an empty set if there are none
	 */
	public synchronized Collection<OMTraitId> getSubTraits(OMTraitId trait) {
		// Callers must initialize first; before that the map is null and this throws
		// NullPointerException.
		Collection<OMTraitId> result = subClassCache_.get(trait);
		if (result == null) {
			// Empty immutable set so callers can iterate without null checks.
			return Collections.emptySet();
		} else {
			return result;
		}
	}
	
	private void processOMTrait(Queue<OMTypeId> queue, OMTraitType trait) {
		if (queue != null) {
			// Removes the trait's id from the pending queue; this only matches if the queue
			// elements compare equal to trait ids.
			queue.remove(trait.getTraitId());
		}
		
		// Each edge is recorded for every ancestor, so a trait with no supertypes adds nothing.
		for (OMTraitType superTrait : trait.getSuperTypes()) {
			Collection<OMTraitId> knownSubTypes = subClassCache_.get(superTrait.getTraitId());

			if (knownSubTypes == null) {
				knownSubTypes = new HashSet<OMTraitId>();
				subClassCache_.put(superTrait.getTraitId(), knownSubTypes);
			}

			knownSubTypes.add(trait.getTraitId());
			// Recurses up the supertype hierarchy until a trait without supertypes is reached.
			processOMTrait(queue, superTrait);
		}
	}
	
	private OMTraitType lookupTypeDefinition(IMetadataClient client,
			OMTypeId typeId, OMRepositoryId repo) throws OMException {
		GetTypeRequest getTypeReq = new GetTypeRequest();
		getTypeReq.setTypeId(typeId);
		getTypeReq.setTargetRepository(repo);
		
		GetTypeResponse response = client.getType(getTypeReq);
		OMTraitType trait = response.getTypeAsOMTrait();
		
		return trait;
	}

	private Collection<OMTypeId> getAuthorizationTypeIds(IMetadataClient client, OMRepositoryId repo) throws OMException {
		ListTypesRequest req = new ListTypesRequest(OMAuthorizationPackage.getInstance());
		req.setTargetRepository(repo);
		ListTypesResponse response = client.listTypes(req);

		return response.getTypeIds();
	}

	/**
	 * Incremental update only adds edges; removed supertype links stay in the cache.
	 */
	@Override
	public synchronized void traitChanged(OMTraitType trait) {
		if (!isInitialized()) {
			// Do nothing until the cache is initialized.
			return;
		}
		
		if (trait == null) {
			return;
		}
		
		if (!Utils.areEqual(trait.getContainingPackageId().getName(),
				OMAuthorizationPackage.getInstance().getName())) {
			// only care about authorization types.
			return;
		}

		processOMTrait(null, trait);
	}
}
