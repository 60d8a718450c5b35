/*
 * Groups class types and trait types of one package in two maps keyed by simple name, and
 * identifies the package by its uri. Types register themselves through the package-private add
 * methods, as OMTraitType does from its constructor. The getters return read-only live views of
 * the map values.
 */
package com.ibm.analytics.oms.model;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OMPackage extends OMElement implements IOMPackage {

    private OMPackageId id_;
    /**
     * Keyed by getName(), so adding a second type with the same name replaces the first.
     */
    private final Map<String, OMClassType> types_ = new HashMap<String, OMClassType>();
    private final Map<String, OMTraitType> traits_ = new HashMap<String, OMTraitType>();

    public OMPackage(String uri, String name) {
        super(name);
        this.id_ = new OMPackageId(uri, name);
    }

    public String getUri() {
        return this.id_.getUri();
    }

    public OMPackageId getId() {
        return this.id_;
    }

    public Collection<OMClassType> getTypes() {
        // Same live read-only view as getAllClassTypes; later additions show up in it.
        return Collections.unmodifiableCollection(types_.values());
    }

    void addType(OMClassType type) {
        types_.put(type.getName(), type);
    }

    public OMClassType getType(String name) {
        return types_.get(name);
    }

    public OMTraitType getTrait(String name) {
        return traits_.get(name);
    }

    void addTrait(OMTraitType trait) {
        traits_.put(trait.getName(), trait);
    }

    /**
     * Hashes only the uri, matching equals.
     */
    @Override
    public int hashCode() {
        return getUri() == null ? 0 : getUri().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Compares only the uri, so two packages with equal uris and different names are equal,
        // unlike OMPackageId, which compares names.
        if (!(other instanceof OMPackage)) {
            return false;
        }
        if (!Utils.areEqual(getUri(), ((OMPackage) other).getUri())) {
            return false;
        }

        return true;
    }

    @Override
    public Collection<OMClassType> getAllClassTypes() throws OMException {
        return Collections.unmodifiableCollection(types_.values());
    }

    @Override
    public Collection<OMTraitType> getAllTraitTypes() throws OMException {
        return Collections.unmodifiableCollection(traits_.values());
    }

}
