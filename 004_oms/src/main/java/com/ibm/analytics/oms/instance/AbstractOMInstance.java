/*
 * Base for object-model instances that hold attribute values, named sets of referred instances and
 * trait ids, and that can start as lazy proxies. A proxy carries only its instance id. On the
 * first access to most of its state, resolveProxyIfNeeded asks the IProxyResolver to fill it in,
 * and marks it inflated only if that call returns normally. References given by id are stored as
 * new proxies built by createProxy, which share this instance's resolver. Equality and hashing use
 * only the instance id.
 */
package com.ibm.analytics.oms.instance;

import com.ibm.analytics.oms.base.OMAuthorizationPackage;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.ProxyResolutionException;
import com.ibm.analytics.oms.impl.IProxyResolver;
import com.ibm.analytics.oms.impl.util.CollectionAdapter;
import com.ibm.analytics.oms.impl.util.Mapper;
import com.ibm.analytics.oms.impl.util.SerializableMap;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.instance.impl.InternalOMInstance;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMTraitId;
import com.ibm.analytics.oms.model.impl.ResolvableOMClass;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractOMInstance implements IOMInstance {

	/**
	 * Wrapped in a ResolvableOMClass; getType unwraps it through getValue.
	 */
	protected ResolvableOMClass type_;

	private OMInstanceId omInstanceId_;
	private OMInstanceId omContainerId_;

	public static class InstanceToInstanceIdMapper implements Mapper<IOMInstance, OMInstanceId> {

		@Override
		public OMInstanceId map(IOMInstance source) {
			return source.getInstanceId();
		}
	}

	/**
	 * Attribute name to value; stored as a SerializableMap, the same map class that
	 * SerializableMapGsonAdapter creates when it deserializes.
	 */
	private final SerializableMap attributeValues_ = new SerializableMap();

	/**
	 * Reference name to the instances it refers to; a name can map to an empty set, which
	 * isReferenceSet reports as not set.
	 */
	private final Map<String, Set<IOMInstance>> referredInstances_ = new HashMap<String, Set<IOMInstance>>();

	private final Set<OMTraitId> traitsPresent_ = new HashSet<OMTraitId>();

	private ProxyState proxyState_;
	/**
	 * Marked transient, so Gson skips it by default; IOMInstanceAdapter supplies it again after
	 * deserialization through setProxyResolver.
	 */
	private transient IProxyResolver proxyResolver_;

	public AbstractOMInstance(boolean isProxy, IProxyResolver proxyResolver) {
		proxyResolver_ = proxyResolver;
		// A proxy starts in PROXY state and is resolved on first access; otherwise the instance
		// begins INFLATED and its resolver is never called.
		proxyState_ = isProxy ? ProxyState.PROXY : ProxyState.INFLATED;
	}

	@Override
	public Map<String, Object> getAllAttributeValues() {
		resolveProxyIfNeeded();
		// Returns the live map rather than a copy, so a caller's changes alter this instance.
		return attributeValues_;
	}

	@Override
	public Object get(String attributeName) {
		resolveProxyIfNeeded();
		return attributeValues_.get(attributeName);
	}

	@Override
	public void set(String attributeName, Object value) {
		resolveProxyIfNeeded();
		attributeValues_.put(attributeName, value);
	}

	@Override
	public boolean addTrait(OMTraitId trait) {
		resolveProxyIfNeeded();
		return traitsPresent_.add(trait);
	}

	@Override
	@Deprecated
	public boolean addTrait(String traitName) {
		resolveProxyIfNeeded();
		OMTraitId trait = new OMTraitId();
		trait.setTraitName(traitName);
		return addTrait(trait);
	}

	@Override
	public boolean hasTrait(String trait) {
		resolveProxyIfNeeded();
		// Matches on trait name only, so ids with the same name from different packages all count.
		for (OMTraitId id : traitsPresent_) {
			if (id.getTraitName().equals(trait)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasTrait(OMTraitId trait) {
		resolveProxyIfNeeded();
		return traitsPresent_.contains(trait);
	}

	@Override
	public Set<String> getTraits() {
		resolveProxyIfNeeded();
		// Builds a fresh set of names; ids that share a name collapse into one entry.
		Set<String> traitNames = new HashSet<String>(traitsPresent_.size());
		for (OMTraitId trait : traitsPresent_) {
			traitNames.add(trait.getTraitName());
		}
		return traitNames;
	}

	@Override
	public Set<OMTraitId> getTraitIds() {
		resolveProxyIfNeeded();
		return Collections.unmodifiableSet(traitsPresent_);
	}

	@Override
	public boolean isSet(String attributeName) {
		resolveProxyIfNeeded();
		return attributeValues_.containsKey(attributeName);
	}

	@Override
	public OMInstanceId getReferredInstance(String referenceName) {
		IOMInstance instance = getReferredInstanceValue(referenceName);
		if (instance == null) {
			return null;
		}
		return instance.getInstanceId();
	}
	
	@Override
	public IOMInstance getReferredInstanceValue(String referenceName) {
		resolveProxyIfNeeded();
		Collection<? extends IOMInstance> instances = getReferredInstanceValues(referenceName);
		if (instances.isEmpty()) {
			return null;
		}
		// With several instances under the name, which one comes first depends on HashSet
		// iteration order and is not defined.
		return instances.iterator().next();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<OMInstanceId> getReferredInstances(String referenceName) {
		Collection<IOMInstance> toMap = (Collection<IOMInstance>) getReferredInstanceValues(referenceName);
		InstanceToInstanceIdMapper mapper = new InstanceToInstanceIdMapper();
		// The instances are wrapped in a CollectionAdapter with InstanceToInstanceIdMapper, which
		// maps each instance to its id.
		return new CollectionAdapter<IOMInstance, OMInstanceId>(toMap, mapper);
	}
	
	@Override
	public Collection<? extends IOMInstance> getReferredInstanceValues(String referenceName) {
		resolveProxyIfNeeded();
		// A missing key and a null entry both yield an empty set; any set returned is read-only.
		if (!referredInstances_.containsKey(referenceName)) {
			return Collections.emptySet();
		}
		Set<IOMInstance> instances = referredInstances_.get(referenceName);
		if (instances == null) {
			return Collections.emptySet();
		}
		return Collections.unmodifiableSet(instances);
	}

	@Override
	public void addReferredInstance(String referenceName, OMInstanceId instanceId) {
		// The id is wrapped in a new proxy built by createProxy, then stored like any other
		// instance.
		addReferredInstance(referenceName, createProxy(instanceId));
	}

	@Override
	public void addReferredInstance(String referenceName, IOMInstance instance) {
		resolveProxyIfNeeded();
		if (instance == null) {
			return;
		}
		Set<IOMInstance> instances = referredInstances_.get(referenceName);
		// The set for a name is created on first use; re-adding an AbstractOMInstance with an id
		// already stored keeps the stored one, because equality is by id.
		if (instances == null) {
			instances = new HashSet<IOMInstance>();
			referredInstances_.put(referenceName, instances);
		}
		instances.add(instance);
	}

	@Override
	public void addReferredInstances(String referenceName, Collection<OMInstanceId> instances) {
		Collection<IOMInstance> toAdd = createProxies(instances);
		addReferredInstanceValues(referenceName, toAdd);
	}
	
	@Override
	public void addReferredInstanceValues(String referenceName, Collection<? extends IOMInstance> instancesToAdd) {
		resolveProxyIfNeeded();
		Set<IOMInstance> existingInstances = referredInstances_.get(referenceName);
		// An empty collection still leaves an empty set under the name, which isReferenceSet
		// reports as not set.
		if (existingInstances == null) {
			existingInstances = new HashSet<IOMInstance>();
			referredInstances_.put(referenceName, existingInstances);
		}
		existingInstances.addAll(instancesToAdd);
	}

	@Override
	public void removeReferredInstance(String referenceName, OMInstanceId instanceId) {
		resolveProxyIfNeeded();
		if (instanceId == null) {
			return;
		}
		Set<IOMInstance> instances = referredInstances_.get(referenceName);
		if (instances == null) {
			return;
		}
		// Matches on each stored instance's id, so proxies and inflated instances with that id are
		// both removed; removing through the iterator avoids a ConcurrentModificationException
		// during the loop.
		Iterator<IOMInstance> iterator = instances.iterator();
		while (iterator.hasNext()) {
			IOMInstance instance = iterator.next();
			if (instance.getInstanceId().equals(instanceId)) {
				referredInstances_.remove(instance);
				iterator.remove();
			}
		}
	}

	@Override
	public void removeReferredInstances(String referenceName, Collection<OMInstanceId> idsToRemove) {
		// The ids become proxies so that removeAll can match stored instances through the id-based
		// equals.
		Collection<IOMInstance> instancesToRemove = createProxies(idsToRemove);
		removeReferredInstanceValues(referenceName, instancesToRemove);
	}
	
	@Override
	public void removeReferredInstanceValues(String referenceName, Collection<? extends IOMInstance> instancesToRemove) {
		resolveProxyIfNeeded();
		if (instancesToRemove == null) {
			return;
		}
		Set<IOMInstance> existingInstances = referredInstances_.get(referenceName);
		if (existingInstances == null) {
			return;
		}
		// An emptied set stays under the name, so isReferenceSet then returns false although the
		// key remains.
		existingInstances.removeAll(instancesToRemove);
		for (IOMInstance instance : existingInstances) {
			referredInstances_.remove(instance);
		}
	}

	@Override
	public void removeReferredInstances(String referenceName) {
		resolveProxyIfNeeded();
		// Drops the name entirely, whereas the other removal methods leave an empty set.
		referredInstances_.remove(referenceName);
	}

	@Override
	public boolean isReferenceSet(String referenceName) {
		resolveProxyIfNeeded();
		if (!referredInstances_.containsKey(referenceName)) {
			return false;
		}
		Set<IOMInstance> instanceIds = referredInstances_.get(referenceName);
		return !instanceIds.isEmpty();
	}

	@Override
	public OMClassType getType() throws OMException {
		// Resolution is attempted only when no type is held yet, so an instance whose type is set
		// can report it without being inflated; null is returned if there is still no type after
		// resolving.
		if (type_ == null) {
			resolveProxyIfNeeded();
		}
		if (type_ == null) {
			return null;
		}

		return type_.getValue();
	}

	@Override
	public void setType(OMClassType type) {
		this.type_ = new ResolvableOMClass(type);
	}

	@Override
	public OMInstanceId getInstanceId() {
		return omInstanceId_;
	}

	@Override
	public void setInstanceId(OMInstanceId id) {
		// The id may be set only once: setting the same id again is allowed, while any different
		// id, including null, throws.
		if (omInstanceId_ != null && !omInstanceId_.equals(id)) {
			throw new UnsupportedOperationException("The instanceid cannot be changed");
		}
		omInstanceId_ = id;
	}

	@Override
	public OMInstanceId getContainerId() {
		resolveProxyIfNeeded();
		return omContainerId_;
	}

	public void setOmContainerId(OMInstanceId omContainerId) {
		resolveProxyIfNeeded();
		this.omContainerId_ = omContainerId;
	}

	@Override
	public String getCreatedByUser() {
		// The audit fields live in the attribute map under fixed keys, so reading one resolves a
		// proxy, and a stored value of another type fails the cast with a ClassCastException.
		return (String) get("createdByUser");
	}

	public void setOmCreatedByUser(String omCreatedByUser) {
		set("createdByUser", omCreatedByUser);
	}

	@Override
	public Date getCreationTimestamp() {
		return (Date) get("creationTimestamp");
	}

	@Override
	public void setCreationTimestamp(Date omCreationTimestamp) {
		set("creationTimestamp", omCreationTimestamp);
	}

	@Override
	public String getModifiedByUser() {
		return (String) get("modifiedByUser");
	}

	public void setOmModifiedByUser(String omModifiedByUser) {
		set("modifiedByUser", omModifiedByUser);
	}

	@Override
	public Date getModificationTimestamp() {
		return (Date) get("modificationTimestamp");
	}

	@Override
	public void setModificationTimestamp(Date omModificationTimestamp) {
		set("modificationTimestamp", omModificationTimestamp);
	}

	@Override
	public Integer getOptimisticLockId() {
		return (Integer) get("optimisticLockId");
	}

	public void setOmOptimisticLockId(Integer omOptimisticLockId) {
		set("optimisticLockId", omOptimisticLockId);
	}

	private void resolveProxyIfNeeded() throws ProxyResolutionException {
		// INFLATING is set before the resolver is called so that calls it makes back into this
		// object find a state other than PROXY and do not resolve again. If resolveProxy throws,
		// the finally block restores PROXY so the next access retries.
		if (proxyState_ == ProxyState.PROXY) {
			proxyState_ = ProxyState.INFLATING;
			boolean resolved = false;
			try {
				proxyResolver_.resolveProxy(this);
				resolved = true;
			} finally {
				proxyState_ = resolved ? ProxyState.INFLATED : ProxyState.PROXY;
			}
		}
	}

	@Override
	public ProxyState getProxyState() {
		return proxyState_;
	}

	private IOMInstance createProxy(OMInstanceId id) {
		// The proxy starts in PROXY state with this instance's resolver; if
		// Utils.createModeledInstance returns a non-null instance for the id's type id, that
		// instance replaces the plain proxy.
		IOMInstance proxy = new InternalOMInstance(true, proxyResolver_);
		IOMInstance modeledInstnace = Utils.createModeledInstance(id.getTypeId(), proxy);
		if (modeledInstnace != null) {
			proxy = modeledInstnace;
		}
		proxy.setInstanceId(id);
		return proxy;
	}

	private Collection<IOMInstance> createProxies(Collection<OMInstanceId> instances) {
		// Collected into a HashSet, so ids whose proxies compare equal are kept only once.
		Collection<IOMInstance> toAdd = new HashSet<IOMInstance>(instances.size());
		for (OMInstanceId id : instances) {
			toAdd.add(createProxy(id));
		}
		return toAdd;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AbstractOMInstance)) {
			return false;
		}

		AbstractOMInstance instance = (AbstractOMInstance) other;
		return Utils.areEqual(getInstanceId(), instance.getInstanceId());
	}

	@Override
	public int hashCode() {
		// Computed from the id alone to match equals: 17 * 17 = 289 with no id, otherwise 289 plus
		// the id's hash code.
		int result = 17;
		if (getInstanceId() == null) {
			result = 17 * result;
		} else {
			result = 17 * result + getInstanceId().hashCode();
		}
		return result;
	}

	public void setProxyResolver(IProxyResolver proxyResolver) {

		proxyResolver_ = proxyResolver;
	}
	
	@Override
	public Collection<? extends IOMInstance> getEditableReferenceValues(String reference) {
		// Returns the live, modifiable set, creating and storing an empty one if absent; unlike
		// the other accessors, it does not resolve a proxy first.
		Set<IOMInstance> instances = referredInstances_.get(reference);
		if (instances == null) {
			instances = new HashSet<IOMInstance>();
			referredInstances_.put(reference, instances);
		}
		return instances;
	}

	public void removeAuthorizationTrait() {
		OMTraitId authTrait = null;
		// Compares each trait's package name with the authorization package's. If several traits
		// match, only the last one found is removed; if none match, removing null leaves the set
		// unchanged. No proxy resolution happens here.
		for (OMTraitId traitId : traitsPresent_){
			if (traitId.getPackageId().getName().equals(OMAuthorizationPackage.getInstance().getId().getName())) {
				authTrait = traitId;
			}
		}
		traitsPresent_.remove(authTrait);
	}
}
