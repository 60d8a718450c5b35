package com.ibm.analytics.oms.client.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ibm.analytics.oms.IMetadataRequest;
import com.ibm.analytics.oms.MetadataResponse;
import com.ibm.analytics.oms.client.exception.ServerSideException;
import com.ibm.analytics.oms.exception.OMBadRequestException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMInternalServerException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.impl.InternalGetInstanceByIdRequest;
import com.ibm.analytics.oms.impl.util.HttpCode;
import com.ibm.analytics.oms.impl.util.OmsErrorResponse;
import com.ibm.analytics.oms.impl.util.RestUtils;
import com.ibm.analytics.oms.impl.util.gson.ProxyResolvingOMInstanceCreator;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.instance.impl.InternalOMInstance;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to handle conversion and dispatching of client requests,
 * and handling of response objects from the OMS server.
 * {@link InternalClientRequest} is the request object here,
 * and a {@link MetadataResponse} is the response object.
 * 
 *
 * @see InternalClientRequest
 * @see MetadataResponse
 */
public class OmsRequestHandler {
    private String uriString_;
    private final static String CLASS_NAME = OmsRequestHandler.class.getName();
    private final static Logger logger_ = Logger.getLogger(CLASS_NAME);

	/**
	 * Should never be called in production code.
	 */
    private OmsRequestHandler() {
        //unused default constructor
    }

    /**
     * Provide the uri information of the target server
     */
    public OmsRequestHandler(String uriString) {
        uriString_ = uriString;
    }

    /**
     * Takes the given request and responseClass, converts and dispatches the request, and
     * processes the response and converts it into the provided responseClass type for
     * the given criteria.
     * 
     * @param request
     * @param responseClass
     */
    public <T extends MetadataResponse> T processRequest(
    		RequestType requestType,
    		String path,
    		InternalClientRequest request,
            Class<T> responseClass) throws OMException {
        // convert our IMetadataRequest into an http request
        OmsHttpRequest omsRequest = translateRequest(requestType, path, request);
        
        // dispatch the request
        OmsHttpResponse omsResponse = dispatchRequest(omsRequest);

        // convert our response http response into a translate request
        T omsTranslatedResponse = translateResponse(request, omsResponse, responseClass);

        return omsTranslatedResponse;
    }
    

    /**
     * Takes the given request and converts it into a generic HTTP request.
     * This method is intended to be overridden by subclasses for 
     * serialization specific processing.
     * 
     * @param requestType
     * @param path
     * @param request
     * @return the http request
     */
    protected OmsHttpRequest translateRequest(
    		RequestType requestType,
    		String path,
    		InternalClientRequest request) throws OMException {
    	
    	OmsHttpRequest omsRequest = new OmsHttpRequest();
        omsRequest.setContext(request.getContext());
        omsRequest.setRequestType(requestType);
        omsRequest.setBatchSecret(request.getBatchSecret());

        String parameters = request.getInternalUrlParameters();
		if( parameters != null ) {
			path = path + parameters;
		}
        URI uri = OmsUtils.getOmsApiUri(uriString_, path);
        omsRequest.setUri(uri);

        try {
          omsRequest.addParameter("accessToken", request.getAccessToken());
        } catch (URISyntaxException e) {
          throw new OMValidationException("There was an error adding accessToken to the URI, " + uri.toString(), e);
        }
        
        if (requestType == RequestType.GET || requestType == RequestType.DELETE) {
            List<InternalClientRequest.QueryParameter> internalGetParameters = request.getInternalGetParameters();
            if (internalGetParameters != null) {
	            for (InternalClientRequest.QueryParameter param : internalGetParameters) {
		            try {
		                omsRequest.addParameter(param.getName(), param.getValue());
		              } catch (URISyntaxException e) {
		                throw new OMValidationException("There was an error adding " + param.getName() + ", " + param.getValue() + " to the URI, " + uri.toString(), e);
		              }
	            }
            }
        } else if (requestType == RequestType.POST || requestType == RequestType.PUT) {
        	Gson gson = RestUtils.createGsonInstance(request.getClassLookup(), request.getProxyResolver());
            String json = gson.toJson(request.getRequest());
            omsRequest.setJson(json);
        }
    
        return omsRequest;
    }
    

    /**
     * Takes the given request, dispatches it, and receives the response.
     * This method is intended to be overridden by subclasses for 
     * serialization (and deserialization) specific processing.
     * 
     * @param omRequest
     * @return the http response
     */
    protected OmsHttpResponse dispatchRequest(OmsHttpRequest omRequest) throws OMException {
        // dispatch the request
        logger_.log(Level.FINE, "In OmsRequestHandler.dispatchRequest() omRequest.getUri()= " + omRequest.getUri());
        logger_.log(Level.FINE, "In OmsRequestHandler.dispatchRequest() omRequest.getJson() = " + omRequest.getJson());


        OmsHttpResponse httpResponse = omsRequestDispatcher_.dispatchRequest(omRequest);
        
        logger_.log(Level.FINE, "In OmsRequestHandler.dispatchRequest() httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
        
        return httpResponse;
    }    

    

    /**
     * Takes the received {@link OmsHttpResponse}, converts it into an
     * object of the given response class, and returns it.
     * 
     * @param request
     * @param omsResponse
     * @param responseClass
     * @return the converted response
     */
	protected <T extends MetadataResponse> T translateResponse(
			InternalClientRequest request,
			OmsHttpResponse omsResponse,
			Class<T> responseClass)
			throws OMException {

        int statusCode = omsResponse.getStatusCode();

        boolean requestSuccessful = false;
        if (statusCode == HttpCode.OK || statusCode == HttpCode.CREATED) {
            requestSuccessful = true;
        }

        if (!requestSuccessful) {
        	this.handleOtherFailures(omsResponse);

        	// throw exception
            return null;
        } 
        
        // GOOD PATH starts here...
        	        
        String json = omsResponse.getResponseBody();
        
    	GsonBuilder builder = RestUtils.createGsonBuilder(request.getClassLookup(), request.getProxyResolver());
    	// If the request names an instance to populate, deserialize into that
    	// instance; otherwise use the default creator
		IMetadataRequest originalRequest = request.getRequest();
		if (originalRequest instanceof InternalGetInstanceByIdRequest) {
			InternalGetInstanceByIdRequest getReq = (InternalGetInstanceByIdRequest) originalRequest;
			IOMInstance toPopulate = getReq.getObjectToPopulate();
			if (toPopulate != null) {
				builder.registerTypeAdapter(InternalOMInstance.class, new ProxyResolvingOMInstanceCreator(toPopulate));
			}
		}
    	Gson gson = builder.create();

        return gson.fromJson(json, responseClass);
    }
    
    
    
    /**
     * Determine the error message provided from the OMS server.
     */
    protected String getErrorMessage(OmsHttpResponse omsResponse) {
    	String errorMessage = "HTTP " + omsResponse.getStatusCode() + ": " + omsResponse.getReasonPhrase();
				
		OmsErrorResponse errorResponse = omsResponse.getErrorResponse();
		
		if (errorResponse != null && errorResponse.getMessage() != null) {
			// If we have an errorResponse object, then get the message
			errorMessage = errorResponse.getMessage();
		}
		return errorMessage;
    }
    
    
    /**
     * Determine the cause of an error when the OMS server reports a server-side exception
     */
    protected OMException getCause(OmsHttpResponse omsResponse) {
    	String errorDetails = omsResponse.getResponseBody();
		OmsErrorResponse errorResponse = omsResponse.getErrorResponse();
		if (errorResponse != null) {
			// See if we have a stack trace.  If not, then use the message.
			if (errorResponse.getFormattedStackTrace() == null) {
				StringBuilder message = new StringBuilder();
				// If the errorClass is not null, then add it at the beginning of the message
				if(errorResponse.getErrorClass() != null) {
					message.append(errorResponse.getErrorClass()).append(": ");
				}
				message.append(errorResponse.getMessage());
				
				return new OMInternalServerException(message.toString());
			} else {
				return new ServerSideException(errorResponse.getErrorClass(),
					errorResponse.getMessage(), errorResponse.getFormattedStackTrace());
			}
		}
		
		// Server-side errors should provided an error class, etc
		// but go with the default behavior just in case...
		return new OMInternalServerException(errorDetails);	
    }
    
    /**
     * Handle a "Bad Request" sent from the OMS server.  Log the error and throw the corresponding exception.
     */
    protected void handleBadRequest(OmsHttpResponse omsResponse) throws OMBadRequestException {
        if(omsResponse.getStatusCode() == HttpCode.BAD_REQUEST) {
        	logger_.log(Level.SEVERE, this.getErrorMessage(omsResponse), this.getCause(omsResponse));
        	throw new OMBadRequestException(this.getErrorMessage(omsResponse),
        		this.getCause(omsResponse));
        }
    }
   
    /**
     * Handle an "Internal Server Error" sent from the OMS server.  Log the error and throw the corresponding exception.
     * @throws OMException 
     */
    protected void handleInternalServerError(OmsHttpResponse omsResponse) throws OMException {
        if(omsResponse.getStatusCode() == HttpCode.INTERNAL_SERVER_ERROR) {
        	OMException cause = this.getCause(omsResponse);
        	logger_.log(Level.SEVERE, this.getErrorMessage(omsResponse), this.getCause(omsResponse));
        	// The thrown exception should be the cause (not some generic Internal Server Exception)
        	throw cause;
        }
    }
   
    /**
     * Handle other failures that are not covered in other error-handling methods. Log the error and throw the corresponding exception.
     */
    protected void handleOtherFailures(OmsHttpResponse omsResponse) throws OMException {
    	// Handle any "BadRequest" responses
    	this.handleBadRequest(omsResponse);
    	// Handle any "InternalServerError" responses
    	this.handleInternalServerError(omsResponse);
    	
    	logger_.log(Level.SEVERE, this.getErrorMessage(omsResponse), this.getCause(omsResponse));
    			    	
    	throw new OMException(this.getErrorMessage(omsResponse), this.getCause(omsResponse));
    }

    /**
     * Set the dispatcher used to send the http requests.
     */
    public void setOmsHttpRequestDispatcher(OmsHttpRequestDispatcher dispatcher) {
        omsRequestDispatcher_ = dispatcher;
    }

    
    /** The OMS Http Request Dispatcher for processing dispatch the http request */
    protected OmsHttpRequestDispatcher omsRequestDispatcher_ = new OmsHttpRequestDispatcher();
}
