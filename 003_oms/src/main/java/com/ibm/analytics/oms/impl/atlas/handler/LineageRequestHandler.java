/*
 * Turns a lineage request for a named data set into a GET on the Atlas Hive table lineage graph
 * endpoint, and turns the reply into a LineageResponse. validateRequest checks the data set name
 * and lineage type before translateRequest uses them to build the path. translateResponse maps a
 * 404 to DataSetNotFoundException, passes other failures to handleOtherFailures, and deserializes
 * an OK body with LineageResponseDeserializer.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.ibm.analytics.oms.LineageRequest;
import com.ibm.analytics.oms.LineageResponse;
import com.ibm.analytics.oms.exception.DataSetNotFoundException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.util.HttpCode;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.model.OMRepositoryId;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class handles the translation of request and response objects for the
 * Atlas lineage HTTP REST API.
 *
 */
public class LineageRequestHandler extends
	AtlasRequestHandler<LineageRequest, LineageResponse> {
    private static final String CLASS_NAME = LineageRequestHandler.class
	    .getName();
    private static final Logger logger_ = Logger.getLogger(CLASS_NAME);
    /**
     * The data set name, the direction segment and "/graph" are appended to this path in
     * translateRequest.
     */
    private static final String LINEAGE_API_PATH = "api/atlas/lineage/hive/table/";

    @Override
    protected void validateRequest(final LineageRequest request)
	    throws OMException {
	// Both checks run before translateRequest, which needs the name for the path and the lineage
	// type for the direction segment.
	if (!Utils.isSpecified(request.getDataSetName())) {
	    logger_.log(Level.SEVERE,
		    "dataSetName is null or empty in the request.");
	    throw new OMValidationException(
		    "dataSetName is null or empty in the request.");
	}
	if (request.getLineageType() == null) {
	    logger_.log(Level.SEVERE, "lineageType is null in the request.");
	    throw new OMValidationException(
		    "lineageType is null in the request.");
	}
    }

    @Override
    protected AtlasHttpRequest translateRequest(final LineageRequest request)
	    throws OMException {
	AtlasHttpRequest atlasRequest = new AtlasHttpRequest();
	atlasRequest.setRequestType(RequestType.GET);
	StringBuffer apiPath = new StringBuffer(LINEAGE_API_PATH);
	apiPath.append(request.getDataSetName()).append("/");
	// For example data set "sales" with INPUT gives
	// "api/atlas/lineage/hive/table/sales/inputs/graph".
	apiPath.append(getLineageTypeString(request)).append("/graph");
	OMRepositoryId repoId = AtlasUtils.getRepositoryId(
		getConnectionOptions(), request);
	URI uri = AtlasUtils.getAtlasApiUri(repoId, apiPath.toString());
	atlasRequest.setUri(uri);
	return atlasRequest;
    }

    private String getLineageTypeString(final LineageRequest request)
	    throws OMException {
	String lineageType = null;
	// Only INPUT and OUTPUT map to a path segment; any other lineage type value raises
	// OMException.
	switch (request.getLineageType()) {
	case INPUT:
	    lineageType = "inputs";
	    break;
	case OUTPUT:
	    lineageType = "outputs";
	    break;
	default:
	    throw new OMException("Unsupported lineage type - "
		    + request.getLineageType());
	}
	return lineageType;

    }

    @Override
    protected LineageResponse translateResponse(
	    final AtlasHttpResponse atlasResponse) throws OMException {
	boolean requestSuccessful = atlasResponse.getStatusCode() == HttpCode.OK;
	if (!requestSuccessful) {
	    // A 404 means the named data set has no lineage entry; the server's cause is both logged
	    // and attached to the exception.
	    if (atlasResponse.getStatusCode() == HttpCode.NOT_FOUND) {
		String dataSetName = getRequest().getDataSetName();
		logger_.log(
			Level.SEVERE,
			"The DataSet instance identified by the name "
				+ dataSetName + " is not found.",
			getCause(atlasResponse));
		throw new DataSetNotFoundException(
			"The DataSet instance identified by the name "
				+ dataSetName + " is not found.", dataSetName,
			getCause(atlasResponse));
	    }
	    handleOtherFailures(atlasResponse);
	    // Reached only when handleOtherFailures returns normally for a status other than OK and
	    // 404.
	    return null;
	} else {
	    return translateSuccessResponse(atlasResponse);
	}
    }

    private LineageResponse translateSuccessResponse(
	    final AtlasHttpResponse atlasResponse) throws OMException {
	GsonBuilder gsonBuilder = createGsonBuilder();
	// The custom deserializer replaces Gson's default field mapping for LineageResponse.
	gsonBuilder.registerTypeAdapter(LineageResponse.class,
		new LineageResponseDeserializer());
	LineageResponse response = null;
	try {
	    response = gsonBuilder.create().fromJson(
		    atlasResponse.getResponseBody(), LineageResponse.class);
	    return response;
	} catch (JsonParseException e) {
	    logger_.log(
		    Level.SEVERE,
		    "There was an error parsing the lineage JSON response for the "
			    + getRequest().getDataSetName() + " DataSet.", e);
	    throw new OMException(
		    "There was an error parsing the lineage JSON response for the "
			    + getRequest().getDataSetName() + " DataSet.", e);
	}
    }
}
