/*
 * Gathers class types and trait types to register, plus an update flag that defaults to false.
 * Types and traits go into separate hash sets, so equal entries collapse into one and the order of
 * iteration is not the order of insertion.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMTraitType;

import java.util.Collection;
import java.util.HashSet;

/**
 * Request object to register one or more new class and trait types with a repository.
 */
// OM Service API class
public class RegisterTypesRequest extends MetadataRequest {
    /**
     * HashSet relies on the types' equals and hashCode, so adding an equal type twice keeps only
     * one copy.
     */
    private final Collection<OMClassType> typesToRegister_ = new HashSet<>();
    private final Collection<OMTraitType> traitsToRegister_ = new HashSet<>();
    private boolean updateTypes_ = false;

    public void addTypeToRegister(OMClassType type) {
        typesToRegister_.add(type);
    }

    /**
     * A null collection makes addAll throw.
     */
    public void addTypesToRegister(Collection<OMClassType> types) {
        typesToRegister_.addAll(types);
    }

    /**
     * Returns the live set, so changes by the caller alter the request.
     */
    public Collection<OMClassType> getTypesToRegister() {
        return typesToRegister_;
    }

    public void addTraitToRegister(OMTraitType type) {
        traitsToRegister_.add(type);
    }

    public void addTraitsToRegister(Collection<OMTraitType> traits) {
        traitsToRegister_.addAll(traits);
    }

    /**
     * Also the live set, like getTypesToRegister.
     */
    public Collection<OMTraitType> getTraitsToRegister() {
        return traitsToRegister_;
    }

    public boolean isUpdateTypes() {
        return updateTypes_;
    }

    public void setUpdateTypes(boolean updateTypes) {
        this.updateTypes_ = updateTypes;
    }
}
