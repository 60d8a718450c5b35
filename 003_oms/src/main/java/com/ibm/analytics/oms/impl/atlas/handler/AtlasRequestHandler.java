/*
 * Base for the handlers that turn a metadata request into one Atlas HTTP call and turn the reply
 * into a response. processRequest first stores the dispatcher, session info and request in fields,
 * then runs five steps in a fixed order: check the repository URI scheme, validate the request,
 * build the HTTP request, dispatch it, and translate the reply. Subclasses supply the validation
 * and the two translations, and they read the stored state through the protected getters, which
 * return values only once processRequest has stored them. Helper methods build Gson instances and
 * map error replies to exceptions.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ibm.analytics.oms.IMetadataRequest;
import com.ibm.analytics.oms.MetadataResponse;
import com.ibm.analytics.oms.PojoConnectionOptions;
import com.ibm.analytics.oms.exception.AtlasException;
import com.ibm.analytics.oms.exception.InvalidRepositoryException;
import com.ibm.analytics.oms.exception.OMBadRequestException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMInternalServerException;
import com.ibm.analytics.oms.impl.IMetadataRequestHandler;
import com.ibm.analytics.oms.impl.ISessionInfo;
import com.ibm.analytics.oms.impl.InternalMetadataRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.IAtlasRequestDispatcher;
import com.ibm.analytics.oms.impl.util.HttpCode;
import com.ibm.analytics.oms.model.OMRepositoryId;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AtlasRequestHandler<R extends IMetadataRequest, RS extends MetadataResponse> implements IMetadataRequestHandler<R, RS> {

    private static final String CLASS_NAME = AtlasRequestHandler.class.getName();
    private static final Logger logger_ = Logger.getLogger(CLASS_NAME);

    /**
     * These fields are overwritten by each processRequest call, so they hold the state of the
     * latest request this handler has processed.
     */
    private IAtlasRequestDispatcher atlasRequestDispatcher_;
    private InternalMetadataRequest<R> internalRequest_;
    private ISessionInfo sessionInfo_;


    @Override
    public RS processRequest(InternalMetadataRequest<R> internalRequest) throws OMException {
        R request = internalRequest.getRequest();
        // These assignments come first because preValidateRequest and the subclass steps read them
        // through the getters.
        atlasRequestDispatcher_ = internalRequest.getDispatcher();
        sessionInfo_ = internalRequest.getSessionOptions();
        internalRequest_ = internalRequest;
        
        preValidateRequest(request);
        validateRequest(request);    
        AtlasHttpRequest atlasRequest = translateRequest(request);
        AtlasHttpResponse atlasResponse = dispatchRequest(atlasRequest);
        RS response_ = translateResponse(atlasResponse);

        return response_;
    }


    protected void preValidateRequest(R request) throws OMException {
        // The repository id is resolved from the connection options and the request, the same way
        // the subclasses resolve it when they build URIs.
        OMRepositoryId repoId = AtlasUtils.getRepositoryId(internalRequest_.getConnectionOptions(), request);
        URI baseUri = repoId.getUri();
        String uriScheme = baseUri.getScheme();
        final String ATLAS_URI_SCHEME = "atlas";

        // The repository URI must use the atlas scheme. A URI with no scheme makes getScheme()
        // return null, which is rejected the same way.
        if (! ATLAS_URI_SCHEME.equals(uriScheme)) {
            logger_.log(Level.SEVERE, "Unknown URL scheme: " + uriScheme + " in " + baseUri.toString());
            throw new InvalidRepositoryException("Unknown URL scheme: " + uriScheme + " in " + baseUri.toString());
        }
    }


    protected abstract void validateRequest(R request) throws OMException;
    protected abstract AtlasHttpRequest translateRequest(R request) throws OMException;

    protected AtlasHttpResponse dispatchRequest(AtlasHttpRequest atlasRequest) throws OMException {
        logger_.log(Level.FINE, "In AtlasRequestHandler.dispatchRequest() atlasRequest.getUri()= " + atlasRequest.getUri());
        // The HTTP call is delegated to the dispatcher supplied with the request, and its reply is
        // returned whatever the status; interpreting the status is left to translateResponse.
        AtlasHttpResponse httpResponse = atlasRequestDispatcher_.dispatchRequest(atlasRequest);
        logger_.log(Level.FINE, "In AtlasRequestHandler.dispatchRequest() httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
        return httpResponse;
    }

    protected abstract RS translateResponse(AtlasHttpResponse atlasResponse) throws OMException;


    /**
     * Produces the same settings as createGsonBuilder: no HTML escaping of characters such as < or
     * =, and null fields written as JSON null.
     */
    protected static Gson createGsonInstance() {
        return new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    }

    protected static GsonBuilder createGsonBuilder() {
        return new GsonBuilder().disableHtmlEscaping().serializeNulls();
    }

    protected String getErrorMessage(AtlasHttpResponse atlasResponse) {
        // Defaults to the status line, such as "HTTP 404: Not Found", and is replaced by the error
        // text from the Atlas error body when there is one.
        String errorMessage = "HTTP " + atlasResponse.getStatusCode() + ": " + atlasResponse.getReasonPhrase();
        AtlasHttpResponse.AtlasErrorResponse errorResponse = atlasResponse.getErrorResponse();

        if (errorResponse != null && errorResponse.getError() != null) {
            errorMessage = errorResponse.getError();
        }

        return errorMessage;
    }

    protected Exception getCause(AtlasHttpResponse atlasResponse) {
        String errorDetails = atlasResponse.getResponseBody();
        AtlasHttpResponse.AtlasErrorResponse errorResponse = atlasResponse.getErrorResponse();

        // When the reply has a parsed error body, its exception is used as the cause; otherwise
        // the raw response body is wrapped in an AtlasException.
        if (errorResponse != null) {
            return errorResponse.getException();
        }

        return new AtlasException(errorDetails);
    }

    protected void handleBadRequest(AtlasHttpResponse atlasResponse) throws OMBadRequestException {
        if (atlasResponse.getStatusCode() == HttpCode.BAD_REQUEST) {
            String errorMessage = getErrorMessage(atlasResponse);
            logger_.log(Level.SEVERE, errorMessage, getCause(atlasResponse));
            throw new OMBadRequestException(errorMessage, getCause(atlasResponse));
        }
    }

    protected void handleInternalServerError(AtlasHttpResponse atlasResponse) throws OMInternalServerException {
        if (atlasResponse.getStatusCode() == HttpCode.INTERNAL_SERVER_ERROR) {
            logger_.log(Level.SEVERE, getErrorMessage(atlasResponse), getCause(atlasResponse));
            throw new OMInternalServerException(getErrorMessage(atlasResponse), getCause(atlasResponse));
        }
    }

    /**
     * Ends in a throw for every status: 400 gives OMBadRequestException, 500 gives
     * OMInternalServerException, and any other status gives a plain OMException.
     */
    protected void handleOtherFailures(AtlasHttpResponse atlasResponse) throws OMException {
        handleBadRequest(atlasResponse);
        handleInternalServerError(atlasResponse);

        logger_.log(Level.SEVERE, getErrorMessage(atlasResponse), getCause(atlasResponse));
        throw new OMException(getErrorMessage(atlasResponse), getCause(atlasResponse));
    }


    protected R getRequest() {
        return internalRequest_.getRequest();
    }

    protected InternalMetadataRequest<R> getInternalRequest() {
        return internalRequest_;
    }

    protected ISessionInfo getSessionInfo() {
        return sessionInfo_;
    }

    protected IAtlasRequestDispatcher getDispatcher() {
        return atlasRequestDispatcher_;
    }

    protected PojoConnectionOptions getConnectionOptions() {
        return internalRequest_.getConnectionOptions();
    }
}
