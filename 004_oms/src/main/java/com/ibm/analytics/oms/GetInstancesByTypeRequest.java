/*
 * Request to list the instances of one type, identified by a package id and a type name; both stay
 * mutable after construction.
 */
package com.ibm.analytics.oms;

public class GetInstancesByTypeRequest extends MetadataRequest {

    private String packageId_;
    private String typeName_;

    /**
     * @param typeName The name of desired OMClassType
     */
    public GetInstancesByTypeRequest(String packageId, String typeName) {
        // Neither argument is checked, so null or empty strings are stored as given.
        this.packageId_ = packageId;
        this.typeName_ = typeName;
    }

    public String getTypeName() {
        return typeName_;
    }

    public void setTypeName(String typeName) {
        this.typeName_ = typeName;
    }

    public String getPackageId() {
        return packageId_;
    }

    public void setPackageId(String packageId) {
        this.packageId_ = packageId;
    }


}
