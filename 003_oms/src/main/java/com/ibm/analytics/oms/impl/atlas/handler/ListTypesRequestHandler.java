/*
 * Lists the types of one package from the Atlas types endpoint. translateRequest stores the
 * request's containing package in pkg_ and issues a GET on the type list path. translateResponse
 * parses the "results" array with the inner deserializer, which reads pkg_ to keep only names
 * belonging to that package and to build their type ids. translateRequest therefore has to run
 * before translateResponse on the same handler instance.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ibm.analytics.oms.ListTypesRequest;
import com.ibm.analytics.oms.ListTypesResponse;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.util.HttpCode;
import com.ibm.analytics.oms.model.OMPackage;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTypeId;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListTypesRequestHandler extends AtlasRequestHandler<ListTypesRequest, ListTypesResponse> {

	private static final String LIST_TYPES_QUERY_PATH = "api/atlas/types";
	/**
	 * Set by translateRequest and read by ListTypesResultDeserializer; this shared state ties one
	 * handler instance to one request at a time.
	 */
	private OMPackage pkg_ = null;

	@Override
	protected void validateRequest(ListTypesRequest request) throws OMException {
		// Every request is accepted without checks.
		return;
	}

	@Override
	protected AtlasHttpRequest translateRequest(ListTypesRequest request) throws OMException {
		AtlasHttpRequest result = new AtlasHttpRequest();
		pkg_ = request.getContainingPackage();
		result.setRequestType(RequestType.GET);
		OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), request);
		result.setUri(AtlasUtils.getAtlasApiUri(repoId, LIST_TYPES_QUERY_PATH));
		return result;
	}

	@Override
	protected ListTypesResponse translateResponse(AtlasHttpResponse atlasResponse) throws OMException {
		boolean requestSuccessful = atlasResponse.getStatusCode() == HttpCode.OK;
		if (!requestSuccessful) {
			// A reply that is not OK goes to handleOtherFailures, and null is returned if that
			// call returns normally.
			handleOtherFailures(atlasResponse);
			return null;
		}
		Gson gson = new GsonBuilder().registerTypeAdapter(ListTypesResponse.class, new ListTypesResultDeserializer())
				.create();
		return gson.fromJson(atlasResponse.getResponseBody(), ListTypesResponse.class);
	}

	class ListTypesResultDeserializer implements JsonDeserializer<ListTypesResponse> {

		@Override
		public ListTypesResponse deserialize(JsonElement jElement, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			List<OMTypeId> typeIdList = new ArrayList<OMTypeId>();
			JsonObject jObject = jElement.getAsJsonObject();
			JsonArray resultArray = jObject.get("results").getAsJsonArray();
			for (JsonElement element : resultArray) {
				// getTypeNameFromAtlasName returns null for names it does not match to pkg_, and
				// those names are skipped.
				String typeName = AtlasUtils.getTypeNameFromAtlasName(pkg_, element.getAsString());
				if (typeName != null) {
					// Each id takes the URI and name of pkg_, so every listed type belongs to the
					// requested package.
					OMTypeId typeId = new OMTypeId(pkg_.getUri(), pkg_.getName(), typeName);
					typeIdList.add(typeId);
				}
			}
			ListTypesResponse response = new ListTypesResponse(typeIdList);
			return response;
		}

	}

}
