package com.ibm.analytics.oms.client.impl;

import com.ibm.analytics.oms.IMetadataRequest;
import com.ibm.analytics.oms.impl.IOMClassLookup;
import com.ibm.analytics.oms.impl.IProxyResolver;
import com.ibm.analytics.oms.model.OMRepositoryId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents an internal version of a client request. It contains the
 * access token, and an OMS API request, as well as other internal request parameters.
 * 
 *
 * @see IMetadataRequest
 */
public class InternalClientRequest implements IMetadataRequest {
	/** The actual request. */
	protected IMetadataRequest request_;
	
	/** The access token. Needed for the request. */
	private String accessToken_;

	/** The row level security context. */
	private String context_;

	/** The batch secret relates to the batch operation endpoint */
	private String batchSecret_;

	/** The persistent store proxy resolver */
	protected IProxyResolver proxyResolver_;
	
	/**  Used for setting up the gson instance */
	protected IOMClassLookup lookup_;

	/** Any GET parameters related to the request */
	private List<QueryParameter> internalGetParameters_ = new ArrayList<QueryParameter>();

	/** URL parameters that are used internally */
	private String internalUrlParameters_ = null;


	/**
	 * Constructor takes arguments for the request and access token.
	 */
	public InternalClientRequest(IMetadataRequest request,
			IOMClassLookup lookup, IProxyResolver proxyResolver,
			String accessToken, String context, String batchSecret) {
		this.request_ = request;
		this.accessToken_ = accessToken;
		this.context_ = context;
		this.batchSecret_ = batchSecret;
		this.proxyResolver_ = proxyResolver;
		this.lookup_ = lookup;
	}

	/**
	 * Get the request.
	 */
	public IMetadataRequest getRequest() {
		return request_;
	}

	/**
	 * Get the access token.
	 */
	public String getAccessToken() {
		return accessToken_;
	}

	/**
	 * Get the row level security context.
	 */
	public String getContext() {
		return context_;
	}

	/**
	 * Get the batch secret.
	 */
	public String getBatchSecret() {
		return batchSecret_;
	}


	/**
	 * Retrieve the target {@link OMRepositoryId} associated with this operation.
	 */
	@Override
	public OMRepositoryId getTargetRepository() {
		return request_.getTargetRepository();
	}
	
	
	/**
	 * Sets a GET parameter for internal use.  The purpose for having an 
	 * internal getParameter mechanism is for having the ability to include 
	 * GET parameters that are specifically used by the SDK client.
	 *  
	 * @param name The name of the parameter to set
	 * @param value The value of the parameter to be set
	 */
	public void setInternalGetParameter(String name, String value) {
		internalGetParameters_.add(new QueryParameter(name, value));
	}
	
	public List<QueryParameter> getInternalGetParameters() {
		return Collections.unmodifiableList(internalGetParameters_);
	}
	
	
	/**
	 * Utility class to contain a query parameter name and its value
	 */
	public static class QueryParameter {
		private String name_;
		private String value_;
		
		public QueryParameter(String name, String value) {
			name_ = name;
			value_ = value;
		}
		
		public String getName() {
			return name_;
		}
		
		public String getValue() {
			return value_;
		}
	}


	/**
	 * Retrieve the IOMClassLookup for this request.
	 */
	public IOMClassLookup getClassLookup() {
		return lookup_;
	}


	/**
	 * Retrieve the IProxyResolver for this request.
	 */
	public IProxyResolver getProxyResolver() {
		return proxyResolver_;
	}
	
	
	/**
	 * Adds an internal URL parameter to be appended onto the URL path of the
	 * request.
	 * 
	 * @param value The URL parameter to add
	 */
	public void addInternalUrlParameters(String value) {
		if( this.internalUrlParameters_ == null ){
			internalUrlParameters_ = "/";
		}
		else {
			internalUrlParameters_ = internalUrlParameters_ + "/";
		}
		internalUrlParameters_ = internalUrlParameters_ + value;
	}

	/**
	 * Gets the list of all internal URL parameters.
	 */
	public String getInternalUrlParameters() {
		return internalUrlParameters_;
	}	
	
}
