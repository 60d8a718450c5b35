/*
 * Request for one type definition by its id.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTypeId;

public class GetTypeRequest extends MetadataRequest {
    private OMTypeId type_;

    public GetTypeRequest() { }

    /**
     * The repository goes into the inherited field, so getTargetRepository returns it. The
     * no-argument constructor leaves both the repository and the type null.
     */
    public GetTypeRequest(OMRepositoryId repo, OMTypeId type) {
        setTargetRepository(repo);
        this.type_ = type;
    }

    public void setTypeId(OMTypeId type) {
        this.type_ = type;
    }

    public OMTypeId getTypeId() {
        return type_;
    }
}
