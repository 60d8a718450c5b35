/*
 * Wraps another IOMInstance and forwards each interface method to it unchanged, so a subclass can
 * override a single method and inherit plain forwarding for the rest, as OMModeledInstance does
 * for getType and prepareForSerialization. All calls read the one mutable delegate field at the
 * moment they run, so after setDelegate every later read and write goes to the new target. No
 * state is kept here apart from that reference.
 */
package com.ibm.analytics.oms.instance;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMTraitId;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class DelegatingOMInstance implements IOMInstance {
    /**
     * Never checked for null, so while it is null every forwarded call fails with a
     * NullPointerException.
     */
    private IOMInstance delegate_;

    /**
     * Stores the reference itself, so changes made to the delegate elsewhere show through this
     * wrapper.
     */
    public DelegatingOMInstance(IOMInstance delegate) {
        delegate_ = delegate;
    }

    @Override
    public OMClassType getType() throws OMException {
        // Plain forwarding; subclasses may override this to fill in a type the delegate lacks.
        return delegate_.getType();
    }

    @Override
    public Map<String, Object> getAllAttributeValues() {
        return delegate_.getAllAttributeValues();
    }

    @Override
    public Object get(String attributeName) {
        return delegate_.get(attributeName);
    }

    @Override
    public void set(String attributeName, Object value) {
        delegate_.set(attributeName, value);
    }

    @Override
    public boolean isSet(String attributeName) {
        return delegate_.isSet(attributeName);
    }

    @Override
    public OMInstanceId getReferredInstance(String referenceName) {
        return delegate_.getReferredInstance(referenceName);
    }

    @Override
    public Collection<OMInstanceId> getReferredInstances(String referenceName) {
        return delegate_.getReferredInstances(referenceName);
    }

    @Override
    public void addReferredInstance(String referenceName,
            OMInstanceId instance) {
        // The overload taking an OMInstanceId adds a reference by identifier; the one taking an
        // IOMInstance further down adds the instance object. Java picks between them from the
        // argument's static type.
        delegate_.addReferredInstance(referenceName, instance);

    }

    @Override
    public void addReferredInstances(String referenceName,
            Collection<OMInstanceId> instances) {
        delegate_.addReferredInstances(referenceName, instances);

    }

    @Override
    public void removeReferredInstance(String referenceName,
            OMInstanceId instance) {
        delegate_.removeReferredInstance(referenceName, instance);        
    }

    @Override
    public void removeReferredInstances(String referenceName) {
        // Given only a name, this clears every referred instance of that reference, while the
        // overload that also takes a collection removes just those identifiers.
        delegate_.removeReferredInstances(referenceName);
    }

    @Override
    public boolean isReferenceSet(String referenceName) {
        return delegate_.isReferenceSet(referenceName);
    }

    @Override
    public OMInstanceId getInstanceId() {
        return delegate_.getInstanceId();
    }

    @Override
    public OMInstanceId getContainerId() {
        return delegate_.getContainerId();
    }

    @Override
    public String getCreatedByUser() {
        return delegate_.getCreatedByUser();
    }

    @Override
    public Date getCreationTimestamp() {
        return delegate_.getCreationTimestamp();
    }

    @Override
    public void setCreationTimestamp(Date omCreationTimestamp) {
        delegate_.setCreationTimestamp(omCreationTimestamp);
    }

    @Override
    public String getModifiedByUser() {
        return delegate_.getModifiedByUser();
    }

    @Override
    public Date getModificationTimestamp() {
        return delegate_.getModificationTimestamp();
    }

    @Override
    public void setModificationTimestamp(Date omModificationTimestamp) {
        delegate_.setModificationTimestamp(omModificationTimestamp);
    }

    @Override
    public Integer getOptimisticLockId() {
        return delegate_.getOptimisticLockId();
    }

    @Override
    public boolean addTrait(String trait) {
        // String and OMTraitId overloads of addTrait and hasTrait are forwarded separately, so a
        // subclass that overrides one form must override the other to keep them consistent.
        return delegate_.addTrait(trait);
    }

    @Override
    public boolean hasTrait(String trait) {
        return delegate_.hasTrait(trait);
    }

    @Override
    public Set<String> getTraits() {
        return delegate_.getTraits();
    }

    @Override
    public ProxyState getProxyState() {
        return delegate_.getProxyState();
    }

    @Override
    public void addReferredInstance(String referenceName, IOMInstance instance) {
        delegate_.addReferredInstance(referenceName, instance);
    }

    @Override
    public Collection<? extends IOMInstance> getReferredInstanceValues(String referenceName) {
        return delegate_.getReferredInstanceValues(referenceName);
    }

    @Override
    public IOMInstance getReferredInstanceValue(String referenceName) {
        return delegate_.getReferredInstanceValue(referenceName);
    }

    @Override
    public void addReferredInstanceValues(String referenceName, Collection<? extends IOMInstance> instancesToAdd) {
        delegate_.addReferredInstanceValues(referenceName, instancesToAdd);
    }

    @Override
    public void removeReferredInstanceValues(String referenceName, Collection<? extends IOMInstance> instancesToRemove) {
        delegate_.removeReferredInstanceValues(referenceName, instancesToRemove);
    }

    @Override
    public void setType(OMClassType type) {
        // OMModeledInstance calls this through getDelegate to cache a type it resolved, so the
        // type lives in the delegate and not in the wrapper.
        delegate_.setType(type);
        
    }
    
    /**
     * Not declared by IOMInstance and has an empty body here; OMModeledInstance overrides it to
     * force type resolution.
     */
    public void prepareForSerialization() throws OMException{
    	
        
    }

    @Override
    public void setInstanceId(OMInstanceId id) {
        delegate_.setInstanceId(id);
        
    }

    @Override
    public void removeReferredInstances(String referenceName,
            Collection<OMInstanceId> instances) {
        delegate_.removeReferredInstances(referenceName, instances);        
    }

    public IOMInstance getDelegate() {
        // Returns the live wrapped object, so changes made through it are the same changes this
        // wrapper reports.
        return delegate_;
    }

    @Override
    public Collection<? extends IOMInstance> getEditableReferenceValues(String referenceName) {
        return delegate_.getEditableReferenceValues(referenceName);
    }

    public void setDelegate(IOMInstance delegate) {
        // Replaces the target without copying anything, so attributes, references and traits held
        // by the old delegate are no longer visible through this wrapper.
        delegate_ = delegate;
    }

    @Override
    public boolean addTrait(OMTraitId trait) {
        return delegate_.addTrait(trait);
    }

    @Override
    public boolean hasTrait(OMTraitId trait) {
        return delegate_.hasTrait(trait);
    }
  
    
    @Override
    public Set<OMTraitId> getTraitIds() {
        return delegate_.getTraitIds();
    }

}
