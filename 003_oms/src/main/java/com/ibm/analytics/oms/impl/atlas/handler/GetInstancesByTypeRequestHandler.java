/*
 * Lists the ids of the Atlas entities of one type. validateRequest requires both a package id and
 * a type name. translateRequest combines them through AtlasUtils.getAtlasTypeName into the Atlas
 * type name and sends it as the 'type' query parameter of a GET on the entities path.
 * translateResponse accepts only status OK, and the success path reads the guids from the JSON
 * reply and pairs each with the repository id resolved from the connection options and the stored
 * request.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.google.gson.Gson;
import com.ibm.analytics.oms.GetInstancesByTypeRequest;
import com.ibm.analytics.oms.GetInstancesByTypeResponse;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.types.AtlasGetEntitiesByTypeResponse;
import com.ibm.analytics.oms.impl.util.HttpCode;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMRepositoryId;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetInstancesByTypeRequestHandler extends AtlasRequestHandler<GetInstancesByTypeRequest, GetInstancesByTypeResponse> {
	private static final String CLASS_NAME = GetInstancesByTypeRequestHandler.class.getName();
	private static final Logger logger_ = Logger.getLogger(CLASS_NAME);

	private static final String GET_INSTANCES_BY_TYPE_API_PATH = "api/atlas/entities";
	
	@Override
	protected void validateRequest(GetInstancesByTypeRequest request) throws OMException {
		// Both checks run before translateRequest, so the type name built there always starts from
		// a specified package id and type name.
		if (!Utils.isSpecified(request.getPackageId())) {
			logger_.log(Level.SEVERE, "Package alias prefix is not specified in the request.");
			throw new OMValidationException("Package alias prefix is not specified in the request.");
		}
		if (!Utils.isSpecified(request.getTypeName())) {
			logger_.log(Level.SEVERE, "Type name is not specified in the request.");
			throw new OMValidationException("Type name is not specified in the request.");
		}
	}

	@Override
	protected AtlasHttpRequest translateRequest(GetInstancesByTypeRequest request) throws OMException {
		AtlasHttpRequest atlasRequest = new AtlasHttpRequest();
		// Construct the API request
		atlasRequest.setRequestType(RequestType.GET);

		// No path parameters.
		OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), request);
		// The URI is built from the bare path first, and the type is attached afterwards through
		// addParameter rather than by string concatenation.
		URI uri = AtlasUtils.getAtlasApiUri(repoId, GET_INSTANCES_BY_TYPE_API_PATH);
		atlasRequest.setUri(uri);
		
		// Construct the "?type=" query parameter from the package id and type name
		String atlasTypeName = AtlasUtils.getAtlasTypeName(request.getPackageId(), request.getTypeName());
		// addParameter can throw URISyntaxException. It is rethrown as OMValidationException with
		// the cause kept, so callers see a validation failure instead of a checked URI error.
		try {
			atlasRequest.addParameter("type", atlasTypeName);
		} catch (URISyntaxException e) {
			logger_.log(Level.SEVERE, "There was an error adding " + atlasTypeName + " as 'type' query parameter to the " + uri.toString(), e);
			throw new OMValidationException("There was an error adding " + atlasTypeName + " as 'type' query parameter to the " + uri.toString(), e);
		}
		
		return atlasRequest;
	}

	@Override
	protected GetInstancesByTypeResponse translateResponse(AtlasHttpResponse atlasResponse) throws OMException {
		// Any status other than OK, including other 2xx codes, goes to handleOtherFailures; null
		// is returned only if that call returns normally.
		boolean requestSuccessful = atlasResponse.getStatusCode() == HttpCode.OK;
		
		if (!requestSuccessful) {
			handleOtherFailures(atlasResponse);
			return null;
		}
		
		return translateSuccessResponse(atlasResponse);
	}

	private GetInstancesByTypeResponse translateSuccessResponse(AtlasHttpResponse atlasResponse) throws OMException {
		Gson gson = createGsonInstance();
		AtlasGetEntitiesByTypeResponse getEntitiesResponse = gson.fromJson(atlasResponse.getResponseBody(), 
				AtlasGetEntitiesByTypeResponse.class);

		// Each returned id carries only the guid and the repository id, not the requested type.
		OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), getRequest());
		GetInstancesByTypeResponse response = new GetInstancesByTypeResponse();
		// Ids are added one per guid, in the order of the reply.
		for (String guid : getEntitiesResponse.getGUIDs()) {
			OMInstanceId instanceId = new OMInstanceId();
			instanceId.setId(guid);
			instanceId.setRepositoryId(repoId);
			response.addId(instanceId);
		}
		
		return response;
	}

}
