package com.ibm.analytics.oms.client.impl;

/**
 * The InternalRestClientOptions contain internal connection options for establishing a connection to the oms repository using the REST API. 
 *
 * @see RestfulMetadataClient
 */
public class InternalRestClientOptions {
	
	/** uriString is the url for the target OMS */
    private String uriString_; 

    /** accessToken is the access token of the OMS user */
    private String accessToken_; 

    /** context is used for applying row level security */
    private String context_; 

    /** batchSecret is used for batch operations */
    private String batchSecret_; 

    /**
     * Constructor.
     */
    public InternalRestClientOptions(String uriString, String accessToken, String context, String batchSecret) {
        uriString_ = uriString;
        accessToken_ = accessToken;
        context_ = context;
        batchSecret_ = batchSecret;
    }
    
    /**
     * Constructor.
     */
    public InternalRestClientOptions(String uriString) {
        uriString_ = uriString;
    }

    /**
     * Get the uri string of the OMS server.
     *
     * @return the uriString parameter.
     */
	public String getUriString() {
		return uriString_;
	}
	
    /**
     * Get the accessToken, which is the unique id for the OMS user.
     *
     * @return the accessToken parameter.
     */
	public String getAccessToken() {
		return accessToken_;
	}
	
    /**
     * Set the accessToken, which is the unique id for the OMS user.
     *
     */
	public void setAccessToken(String accessToken) {
		accessToken_ = accessToken;
	}

	/**
	 * Get the context
	 * 
	 * @return The context information
	 */
    public String getContext() {
		return context_;
	}

	/**
     * Set the context, which represents more metadata about the logged-in user.
     *
     */
	public void setContext(String context) {
		context_ = context;
	}
	
	/**
	 * Get the batch secret
	 *
	 * @return The batchSecret information
	 */
	public String getBatchSecret() {
		return batchSecret_;
	}
	
	/**
	 * Set the batch secret used for batch operations
	 *
	 */
	public void setBatchSecret(String batchSecret) {
		batchSecret_ = batchSecret;
	}
	

}
