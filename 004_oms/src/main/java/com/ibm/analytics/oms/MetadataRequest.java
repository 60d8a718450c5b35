/*
 * Base for each request class here, holding the target repository. The repository stays null until
 * setTargetRepository is called.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.model.OMRepositoryId;

public class MetadataRequest implements IMetadataRequest {

    private OMRepositoryId targetRepository_;

    @Override
    public OMRepositoryId getTargetRepository() {
        return targetRepository_;
    }

    public void setTargetRepository(OMRepositoryId targetRepository) {
        this.targetRepository_ = targetRepository;
    }
}
