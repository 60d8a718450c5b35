package com.ibm.analytics.oms.instance;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMTraitId;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Instance Interface
 */
public interface IOMInstance {
    /**
     * Get the class type of this instance
     * 
     * @return
     * @throws OMException
     */
    OMClassType getType() throws OMException;

    /**
     * Get all of the set attribute values
     * 
     * @return
     */
    Map<String, Object> getAllAttributeValues();

    /**
     * Get an attribute
     * 
     * @param attributeName
     * @return
     */
    Object get(String attributeName);

    /**
     * Set an attribute
     * 
     * @param attributeName
     * @param value
     */
    void set(String attributeName, Object value);

    /**
     * Has an attribute been set?
     * 
     * @param attributeName
     * @return
     */
    boolean isSet(String attributeName);


    /**
     * @param referenceName
     * @return null if no referrer was set
     */
    @Deprecated
    OMInstanceId getReferredInstance(String referenceName);

    /**
     * @param referenceName
     * @return empty if none were set
     */
    @Deprecated
    Collection<OMInstanceId> getReferredInstances(String referenceName);

    /**
     * Set a reference
     * 
     * @param referenceName
     * @param instance
     */
    @Deprecated
    void addReferredInstance(String referenceName, OMInstanceId instance);

    
    
    /**
     * Set a many reference
     * 
     * @param referenceName
     *            - name of the reference
     * @param instances
     */
    @Deprecated
    void addReferredInstances(String referenceName, Collection<OMInstanceId> instances);
    
    /**
     * Deprecated along with the other OMInstanceId-based reference methods; the IOMInstance-based
     * value methods are the replacement.
     */
    @Deprecated
    void removeReferredInstance(String referenceName, OMInstanceId instance);

    @Deprecated
    void removeReferredInstances(String referenceName, Collection<OMInstanceId> instances);
 

    /**
     * Remove all referred instances of a reference
     * 
     * @param referenceName
     */
    void removeReferredInstances(String referenceName);

    /**
     * Has a referred instance been set?
     * 
     * @param referenceName
     * @return
     */
    boolean isReferenceSet(String referenceName);

    /**
     * The OMInstanceId equality rule ignores the type id, so two ids differing only in type match.
     */
    OMInstanceId getInstanceId();

    OMInstanceId getContainerId();

    String getCreatedByUser();

    Date getCreationTimestamp();

    void setCreationTimestamp(Date omCreationTimestamp);

    String getModifiedByUser();

    Date getModificationTimestamp();

    void setModificationTimestamp(Date omModificationTimestamp);

    /**
     * Read-only here; the interface has no setter for the lock id.
     */
    Integer getOptimisticLockId();

    boolean addTrait(String trait);

    boolean addTrait(OMTraitId trait);
    
    /**
     * The String form is deprecated; the OMTraitId overload is preferred.
     */
    @Deprecated
    boolean hasTrait(String trait);

    Set<String> getTraits();

    boolean hasTrait(OMTraitId trait);
    
    /**
     * Reports whether the instance is still a proxy, being inflated, or inflated.
     */
    ProxyState getProxyState();


    /**
     * Takes the instance itself rather than its id, unlike the deprecated OMInstanceId overloads.
     */
    void addReferredInstance(String referenceName, IOMInstance instance);
    
    Collection<? extends IOMInstance> getReferredInstanceValues(String referenceName);
    
    IOMInstance getReferredInstanceValue(String referenceName);
    
    void addReferredInstanceValues(String referenceName, Collection<? extends IOMInstance> instancesToAdd);
    
    void removeReferredInstanceValues(String referenceName, Collection<? extends IOMInstance> instancesToRemove);

    void setType(OMClassType type);

    void setInstanceId(OMInstanceId id);

    /**
     * Kept apart from getReferredInstanceValues, which gives no promise that changes to the
     * returned collection carry back.
     */
    Collection<? extends IOMInstance> getEditableReferenceValues(String referenceName);
    
    Set<OMTraitId> getTraitIds();
}
