/*
 * Maps a successful Atlas reply to a multi-instance update into an UpdateInstancesResponse, using
 * the inherited getSuccessResponse to parse the instance ids; all other behaviour is inherited.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.ibm.analytics.oms.UpdateInstancesRequest;
import com.ibm.analytics.oms.UpdateInstancesResponse;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.instance.OMInstanceId;

import java.util.List;

public class UpdateInstancesRequestHandler extends
        AbstractInstanceRequestHandler<UpdateInstancesRequest, UpdateInstancesResponse> {

    @Override
    protected UpdateInstancesResponse translateSuccessResponse(AtlasHttpResponse atlasResponse)
            throws OMException {
        UpdateInstancesResponse response = new UpdateInstancesResponse();

        List<OMInstanceId> instanceIdList = getSuccessResponse(atlasResponse);

        // Ids are added in the order the inherited parser returns them.
        for (OMInstanceId instanceId : instanceIdList) {
            response.addId(instanceId);
        }

        return response;
    }

}
