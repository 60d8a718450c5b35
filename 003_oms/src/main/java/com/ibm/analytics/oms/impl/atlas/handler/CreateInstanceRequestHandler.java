/*
 * Builds a create-instances response by adding, in list order, each instance id that the inherited
 * getSuccessResponse extracts from the Atlas reply. Validation and request translation come from
 * AbstractInstanceRequestHandler.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.ibm.analytics.oms.CreateInstancesRequest;
import com.ibm.analytics.oms.CreateInstancesResponse;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.instance.OMInstanceId;

import java.util.List;

public class CreateInstanceRequestHandler extends AbstractInstanceRequestHandler<CreateInstancesRequest, CreateInstancesResponse> {
	@Override
	protected CreateInstancesResponse translateSuccessResponse(AtlasHttpResponse atlasResponse) throws OMException {
		CreateInstancesResponse response = new CreateInstancesResponse();
		
		// An empty list yields a response with no ids.
		List<OMInstanceId> instanceIdList = getSuccessResponse(atlasResponse);
		for (OMInstanceId instanceId : instanceIdList) {
			response.addId(instanceId);
		}
		return response;
	}
}
