/*
 * Carries the result of a type lookup as a metadata response: an ordered list of supertype
 * references, plus a class type and a trait type that are each set on their own.
 */
package com.ibm.analytics.oms.impl.atlas;

import com.ibm.analytics.oms.MetadataResponse;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMPackage;
import com.ibm.analytics.oms.model.OMTraitType;

import java.util.ArrayList;
import java.util.List;

public class InternalGetTypeResult extends MetadataResponse {

    /**
     * A supertype is referenced only by its package and name, not by a resolved type object.
     */
    public static class SuperTypeInfo {
        private OMPackage pkg_;
        private String name_;

        public SuperTypeInfo(OMPackage pkg, String name) {
            pkg_ = pkg;
            name_ = name;
        }

        public OMPackage getPackage() {
            return pkg_;
        }

        public void setPkg(OMPackage pkg) {
            pkg_ = pkg;
        }

        public String getName() {
            return name_;
        }

        public void setName(String name) {
            name_ = name;
        }
    }

    /**
     * Returns the backing list itself, so changes a caller makes to it change this result.
     */
    public List<SuperTypeInfo> getSuperTypeInfo() {
        return superTypes_;
    }

    public void addSuperTypeInfo(SuperTypeInfo sti) {
        superTypes_.add(sti);
    }

    /**
     * Starts empty and has no setter, so it is never null; additions keep their order and
     * duplicates are allowed.
     */
    private List<SuperTypeInfo> superTypes_ = new ArrayList<>();

    public OMTraitType getTrait() {
        return trait_;
    }

    public void setTrait(OMTraitType trait) {
        trait_ = trait;
    }

    /**
     * Null until setTrait is called; nothing here links it to type_.
     */
    private OMTraitType trait_;

    public OMClassType getType() {
        return type_;
    }

    public void setType(OMClassType type) {
        type_ = type;
    }

    private OMClassType type_;
}
