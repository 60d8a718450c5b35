/*
 * Turns a delete-instances request into one Atlas HTTP DELETE call, and the reply into a list of
 * deleted instance ids. validateRequest rejects an empty list, null ids and ids without a value
 * before translateRequest builds the URI, in which each id becomes a guid query parameter.
 * translateResponse treats only status OK as success. The success path parses the JSON body with
 * Gson and tags each returned guid with the repository id resolved from the connection options and
 * the stored request.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.google.gson.Gson;
import com.ibm.analytics.oms.DeleteInstancesRequest;
import com.ibm.analytics.oms.DeleteInstancesResponse;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.types.AtlasDeleteEntitiesResponse;
import com.ibm.analytics.oms.impl.util.HttpCode;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMRepositoryId;

import java.net.URI;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeleteInstanceRequestHandler extends AtlasRequestHandler<DeleteInstancesRequest, DeleteInstancesResponse> {
	private static final String CLASS_NAME = DeleteInstanceRequestHandler.class.getName();
	private static final Logger logger_ = Logger.getLogger(CLASS_NAME);

	private static final String DELETE_INSTANCES_API_PATH = "api/atlas/entities";
	
	@Override
	protected void validateRequest(DeleteInstancesRequest request) throws OMException {
		List<OMInstanceId> instanceIds = request.getInstanceIds();
		// An empty list is rejected here, so translateRequest never builds a URI without a guid
		// parameter.
		if (instanceIds.isEmpty()) {
			logger_.log(Level.SEVERE, "No instances specified in the request.");
			throw new OMValidationException("No instances specified in the request.");
		}
		
		// Ids are checked in order and the first bad one throws, so later entries are not
		// inspected.
		for (OMInstanceId instanceId : instanceIds) {
			if (instanceId == null) {
				logger_.log(Level.SEVERE, "Null OMInstanceId object specified in the request.");
				throw new OMValidationException("Null OMInstanceId object specified in the request.");				
			} else if (!Utils.isSpecified(instanceId.getId())) {
				logger_.log(Level.SEVERE, "OMInstanceId object has null or empty id in the request.");
				throw new OMValidationException("OMInstanceId object has null or empty id in the request.");
			}			
		}
	}

	@Override
	protected AtlasHttpRequest translateRequest(DeleteInstancesRequest request) throws OMException {
		AtlasHttpRequest atlasRequest = new AtlasHttpRequest();
		// Construct the API request
		atlasRequest.setRequestType(RequestType.DELETE);

		List<OMInstanceId> instanceIds = request.getInstanceIds();
		StringBuffer apiPath = new StringBuffer(DELETE_INSTANCES_API_PATH);
		// The first id opens the query with '?' and each later one is joined with '&'. For
		// example, two ids give api/atlas/entities?guid=X&guid=Y, where X and Y are the string
		// forms of the OMInstanceId objects appended through append(Object).
		for (int i=0; i < instanceIds.size(); i++) {
			if (i == 0) {
				apiPath.append("?guid=").append(instanceIds.get(i));				
			} else {
				apiPath.append("&guid=").append(instanceIds.get(i));
			}
		}
		
		OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), request);
		URI uri = AtlasUtils.getAtlasApiUri(repoId, apiPath.toString());
		atlasRequest.setUri(uri);
		return atlasRequest;
	}

	@Override
	protected DeleteInstancesResponse translateResponse(AtlasHttpResponse atlasResponse) throws OMException {
		// Any status other than OK, including other 2xx codes, goes to handleOtherFailures; null
		// is returned only if that call returns normally.
		boolean requestSuccessful = atlasResponse.getStatusCode() == HttpCode.OK;
		
		if (!requestSuccessful) {
			handleOtherFailures(atlasResponse);
			return null;
		}

		return translateSuccessResponse(atlasResponse);
	}

	private DeleteInstancesResponse translateSuccessResponse(AtlasHttpResponse atlasResponse) throws OMException {
		Gson gson = createGsonInstance();
		AtlasDeleteEntitiesResponse deleteEntitiesResponse = gson.fromJson(atlasResponse.getResponseBody(), 
				AtlasDeleteEntitiesResponse.class);

		// The repository id is resolved from the request stored by the base class, because only
		// the response is passed in here.
		OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), getRequest());
		DeleteInstancesResponse response = new DeleteInstancesResponse();
		// One id is added per guid in the reply, in reply order. Each id carries only the guid and
		// the repository id, with no type id.
		for (String guid : deleteEntitiesResponse.getGUIDs()) {
			OMInstanceId instanceId = new OMInstanceId();
			instanceId.setId(guid);
			instanceId.setRepositoryId(repoId);
			response.addDeletedInstanceId(instanceId);
		}
		
		return response;
	}

}
