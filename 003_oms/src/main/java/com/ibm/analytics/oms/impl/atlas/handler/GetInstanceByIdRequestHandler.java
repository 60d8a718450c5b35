/*
 * Fetches one instance from Atlas by guid and turns the JSON reply into a populated IOMInstance.
 * The public GetInstanceByIdRequest arrives wrapped in an InternalGetInstanceByIdRequest, which
 * may also carry an existing object to fill. After validation, translateRequest appends the guid
 * as a path segment of the entities API path. translateResponse maps 404 to
 * EntityNotFoundException and sends any other non-OK status to handleOtherFailures. On success,
 * the Atlas type name is resolved through a getType call on the PojoMetadataClient, and then
 * attributes and traits are copied onto the instance.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.google.gson.Gson;
import com.ibm.analytics.oms.GetInstanceByIdRequest;
import com.ibm.analytics.oms.GetInstanceByIdResponse;
import com.ibm.analytics.oms.GetTypeRequest;
import com.ibm.analytics.oms.GetTypeResponse;
import com.ibm.analytics.oms.exception.EntityNotFoundException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.impl.InternalGetInstanceByIdRequest;
import com.ibm.analytics.oms.impl.PojoMetadataClient;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.types.AtlasEntity;
import com.ibm.analytics.oms.impl.atlas.types.AtlasGetEntityResponse;
import com.ibm.analytics.oms.impl.util.HttpCode;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.instance.impl.InternalOMInstance;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMPackageId;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTraitId;
import com.ibm.analytics.oms.model.OMTypeId;

import java.net.URI;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetInstanceByIdRequestHandler extends AtlasRequestHandler<InternalGetInstanceByIdRequest, GetInstanceByIdResponse> {
	private static final String CLASS_NAME = GetInstanceByIdRequestHandler.class.getName();
	private static final Logger logger_ = Logger.getLogger(CLASS_NAME);

	/**
	 * Used both to look up the instance's type and to supply the proxy resolver for new instances
	 * and for attribute injection.
	 */
	private final PojoMetadataClient client_;
	
	private static final String GET_INSTANCE_BY_ID_API_PATH = "api/atlas/entities";
	
	public GetInstanceByIdRequestHandler(PojoMetadataClient client) {
		client_ = client;
	}
	
	@Override
	protected void validateRequest(InternalGetInstanceByIdRequest request) throws OMException {
		GetInstanceByIdRequest getReq = request.getRequest();
		// The null check has to come first, because the second branch dereferences the id object.
		if (getReq.getInstanceId() == null) {
			logger_.log(Level.SEVERE, "Null OMInstanceId object specified in the request.");
			throw new OMValidationException("Null OMInstanceId object specified in the request.");				
		} else if (!Utils.isSpecified(getReq.getInstanceId().getId())) {
			logger_.log(Level.SEVERE, "OMInstanceId object has null or empty id in the request.");
			throw new OMValidationException("OMInstanceId object has null or empty id in the request.");
		}
	}

	@Override
	protected AtlasHttpRequest translateRequest(InternalGetInstanceByIdRequest request) throws OMException {
		GetInstanceByIdRequest getReq = request.getRequest();
		AtlasHttpRequest atlasRequest = new AtlasHttpRequest();
		// Construct the API request
		atlasRequest.setRequestType(RequestType.GET);

		StringBuffer apiPath = new StringBuffer(GET_INSTANCE_BY_ID_API_PATH);
		// The guid becomes a path segment, so id X gives api/atlas/entities/X.
		apiPath.append('/').append(getReq.getInstanceId().getId());
		
		OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), request);
		URI uri = AtlasUtils.getAtlasApiUri(repoId, apiPath.toString());
		atlasRequest.setUri(uri);
		return atlasRequest;
	}

	@Override
	protected GetInstanceByIdResponse translateResponse(AtlasHttpResponse atlasResponse) throws OMException {
		boolean requestSuccessful = atlasResponse.getStatusCode() == HttpCode.OK;
		
		if (!requestSuccessful) {
			// A 404 becomes EntityNotFoundException naming the requested id, which is read from
			// the stored request.
			if (atlasResponse.getStatusCode() == HttpCode.NOT_FOUND) {
				String instanceId = getEmbeddedRequest().getInstanceId().getId();
				logger_.log(Level.SEVERE, "The instance identified by " + instanceId + " is not found.", getCause(atlasResponse));
				throw new EntityNotFoundException("The instance identified by " + instanceId + " is not found.", 
						                          instanceId, getCause(atlasResponse));
			} else {
				handleOtherFailures(atlasResponse);
				return null;
			}
		}
		
		return translateSuccessResponse(atlasResponse);
	}
	
	/**
	 * Unwraps the public request from the internal wrapper that the base class keeps.
	 */
	private GetInstanceByIdRequest getEmbeddedRequest() {
		return getRequest().getRequest();
	}

	private GetInstanceByIdResponse translateSuccessResponse(AtlasHttpResponse atlasResponse) throws OMException {
		Gson gson = createGsonInstance();
		AtlasGetEntityResponse getEntitiesResponse = gson.fromJson(atlasResponse.getResponseBody(), 
				AtlasGetEntityResponse.class);
	
		// A caller-supplied object is filled in place and keeps its own instance id, which only
		// receives the repository id below. Such an object must therefore already hold a non-null
		// instance id.
		IOMInstance instance = getRequest().getObjectToPopulate();
		// Each successful fetch makes a separate getType call. The resulting type drives both
		// modeled-instance creation and attribute injection.
		OMClassType type = lookupType(getEntitiesResponse.getDefinition().getTypeName());
		if (instance == null) {
			// A modeled class wraps an InternalOMInstance that resolves the proxies it refers to.
			// When no modeled class is available for the type, that generic InternalOMInstance is
			// used instead.
			IOMInstance internal = new InternalOMInstance(false, client_.getProxyResolver());
			instance = Utils.createModeledInstance(type.getTypeId(), internal);
			if (instance == null) {
				instance = internal;
			}
			
			// A newly created instance gets the guid from the reply and the resolved type id.
			OMInstanceId id = new OMInstanceId();
			id.setId(getEntitiesResponse.getGUID());
			id.setTypeId(type.getTypeId());
			
			instance.setInstanceId(id);
		}
		// The type is set on new and supplied instances alike, replacing whatever type a supplied
		// object held.
		instance.setType(type);
		
		OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), getRequest());
		instance.getInstanceId().setRepositoryId(repoId);
		
		AtlasEntity entity = getEntitiesResponse.getDefinition();
		Map<String, Object> attributeValues = entity.getAttributeValues();
		// Attribute values arrive as the generic map that Gson built from the JSON body, and they
		// are injected using the resolved type and the client's proxy resolver.
		AtlasUtils.injectAttributeValuesFromGson(instance, type, attributeValues, client_.getProxyResolver());
		
		// Get the traits for this ID
		if (entity.getTraitNames() != null) {
			// Each qualified trait name becomes a trait id through AtlasUtils.createTraitId. A
			// null name list adds nothing, and traits already on a supplied instance are not
			// removed here.
			for (String qualifiedTraitName : entity.getTraitNames()) {
				OMTraitId trait = AtlasUtils.createTraitId(qualifiedTraitName);
				instance.addTrait(trait);
			}
		}
		
		GetInstanceByIdResponse response = new GetInstanceByIdResponse(instance);
		return response;
	}

	/**
	 * Splits the Atlas type name into a prefix, used as the package id with a null first argument,
	 * and a name. It then asks the client for that type in the request's target repository and
	 * returns it as an OMClassType.
	 */
	private OMClassType lookupType(String atlasTypeName) throws OMException {
		OMTypeId typeId = new OMTypeId();
		typeId.setPackageId(new OMPackageId(null, AtlasUtils.extractPrefix(atlasTypeName)));
		typeId.setTypeName(AtlasUtils.extractName(atlasTypeName));
		
		GetTypeRequest req = new GetTypeRequest(getRequest().getTargetRepository(), typeId);
		GetTypeResponse response = client_.getType(req);
		OMClassType type = response.getTypeAsOMClassType();
		return type;
	}
}
