/*
 * Type id for a trait; the trait name is stored as the type name.
 */
package com.ibm.analytics.oms.model;

public class OMTraitId extends OMTypeId {

    public String getTraitName() {
        return getTypeName();
    }

    public void setTraitName(String traitName) {
        setTypeName(traitName);
    }

    @Override
    public String toString() {
        return getPackageId().getName() + "::" + getTraitName();
    }

}
