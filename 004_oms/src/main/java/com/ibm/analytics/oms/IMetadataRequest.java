/*
 * Minimal request contract: each request exposes the repository it targets.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.model.OMRepositoryId;

public interface IMetadataRequest {

    OMRepositoryId getTargetRepository();

}
