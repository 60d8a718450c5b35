/*
 * Turns a request to update one attribute of one instance into an Atlas HTTP POST, and maps the
 * reply back. validateRequest rejects a request that lacks an instance id object, an id string or
 * an attribute name. translateRequest then looks up the instance's class type through the metadata
 * client and checks that the attribute exists. It converts the value to Atlas form and builds a
 * POST to the entity path, with the attribute name as the "property" query parameter and the
 * converted value as the body. translateResponse reads the stored request again through
 * getRequest() so it can name the instance when Atlas answers not found.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.UpdateInstanceAttributeRequest;
import com.ibm.analytics.oms.UpdateInstanceAttributeResponse;
import com.ibm.analytics.oms.exception.EntityNotFoundException;
import com.ibm.analytics.oms.exception.OMBadRequestException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.TypeConverter;
import com.ibm.analytics.oms.impl.util.HttpCode;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMAttribute;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMDataType;
import com.ibm.analytics.oms.model.OMRepositoryId;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The handler for {@link UpdateInstanceAttributeRequest}
 * 
 */
public class UpdateInstanceAttributeRequestHandler extends
        AtlasRequestHandler<UpdateInstanceAttributeRequest, UpdateInstanceAttributeResponse> {

    private static final String CLASS_NAME = UpdateInstanceAttributeRequestHandler.class.getName();
    public static final Logger logger_ = Logger.getLogger(CLASS_NAME);

    /**
     * Base path relative to the repository's Atlas API root; the instance id is appended to it as
     * a further path segment.
     */
    private static final String UPDATE_INSTANCE_ATTR_API_PATH = "api/atlas/entities";

    /**
     * Used only to fetch the class type of the target instance, which supplies the attribute's
     * data type.
     */
    private IMetadataClient client_;

    public UpdateInstanceAttributeRequestHandler(IMetadataClient client) {
        this.client_ = client;
    }

    @Override
    protected void validateRequest(UpdateInstanceAttributeRequest request) throws OMException {
        // The id object is checked before its id string, so the second check never dereferences
        // null.
        if (request.getInstanceId() == null) {
            logger_.log(Level.SEVERE, "Null OMInstanceId object specified in the request.");
            throw new OMValidationException("Null OMInstanceId object specified in the request.");
        }
        if (!Utils.isSpecified(request.getInstanceId().getId())) {
            logger_.log(Level.SEVERE, "OMInstanceId object has null or empty id in the request.");
            throw new OMValidationException(
                    "OMInstanceId object has null or empty id in the request.");
        }
        if (!Utils.isSpecified(request.getAttrName())) {
            logger_.log(Level.SEVERE, "Attribute name is null or empty in the request.");
            throw new OMValidationException("Attribute name is null or empty in the request.");
        }
    }

    @Override
    protected AtlasHttpRequest translateRequest(UpdateInstanceAttributeRequest request)
            throws OMException {

        AtlasHttpRequest atlasRequest = new AtlasHttpRequest();
        atlasRequest.setRequestType(RequestType.POST);

        OMDataType attrType = null;

        OMInstanceId instanceId = request.getInstanceId();
        OMRepositoryId repoId = AtlasUtils.getRepositoryId(this.getConnectionOptions(),
                this.getRequest());

        // The type is resolved from the repository and the instance id, so a failure to resolve it
        // happens before any HTTP request is built.
        OMClassType type = AtlasUtils.lookupType(this.client_, repoId, instanceId);

        OMAttribute attr = type.getAttribute(request.getAttrName());
        // An attribute that the type does not declare is rejected as a bad request instead of
        // being sent to Atlas.
        if (attr == null) {
            throw new OMBadRequestException("The attribute " + request.getAttrName()
                    + " does not exist");
        }
        attrType = attr.getDataType();
        // For instance id "abc" the path becomes "api/atlas/entities/abc".
        StringBuffer apiPath = new StringBuffer(UPDATE_INSTANCE_ATTR_API_PATH);
        apiPath.append('/').append(instanceId.getId());

        URI uri = AtlasUtils.getAtlasApiUri(repoId, apiPath.toString());
        atlasRequest.setUri(uri);

        Object attrValue = request.getAttrValue();
        // The value is converted using the attribute's declared data type; a null result is sent
        // as an empty body string rather than the text "null".
        Object atlasValue = TypeConverter.javaToAtlas(attrType, attrValue);
        String propertyValue = atlasValue != null ? atlasValue.toString() : "";
        try {
            // The attribute name travels as a query parameter, as in "entities/abc?property=name",
            // while the value goes in the body.
            atlasRequest.addParameter("property", request.getAttrName());
        } catch (URISyntaxException e) {
            logger_.log(
                    Level.SEVERE,
                    "There was an error adding " + request.getAttrName()
                            + " as 'property' query parameter to the " + uri.toString(), e);
            throw new OMValidationException("There was an error adding " + request.getAttrName()
                    + " as 'property' query parameter to the " + uri.toString(), e);
        }

        // The body is the converted value's plain string form, not a JSON object that wraps it.
        atlasRequest.setJson(propertyValue);

        return atlasRequest;
    }

    @Override
    protected UpdateInstanceAttributeResponse translateResponse(AtlasHttpResponse atlasResponse)
            throws OMException {

        // Only HttpCode.OK counts as success; every other status code goes to the failure branch.
        boolean requestSuccessful = (atlasResponse.getStatusCode() == HttpCode.OK);

        if (!requestSuccessful) {
            // A not-found reply is reported as a missing instance carrying the requested id, which
            // is taken from the stored request.
            if (atlasResponse.getStatusCode() == HttpCode.NOT_FOUND) {
                String instanceId = this.getRequest().getInstanceId().getId();
                logger_.log(Level.SEVERE, "The instance identified by " + instanceId
                        + " is not found.", this.getCause(atlasResponse));
                throw new EntityNotFoundException("The instance identified by " + instanceId
                        + " is not found.", instanceId, this.getCause(atlasResponse));
            } else {
                // All other failure codes are passed to the shared handler; null is returned only
                // if that handler returns normally.
                this.handleOtherFailures(atlasResponse);
                return null;
            }
        }

        // The success response carries no data; reaching this line only signals that Atlas
        // accepted the update.
        UpdateInstanceAttributeResponse response = new UpdateInstanceAttributeResponse();
        return response;
    }

}
