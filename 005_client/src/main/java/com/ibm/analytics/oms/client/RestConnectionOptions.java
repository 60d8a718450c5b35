package com.ibm.analytics.oms.client;

/**
 * The RestConnectionOptions holds a set of parameters that are required for establishing
 * a connection to the metadata services using the REST endpoint... 
 * e.g. OMS server url i.e. "https://localhost:43080/oms/api/omrs/"
 *
 * @see RestfulMetadataClient
 */
public class RestConnectionOptions {
	
	/** The OMS URI */
	private String omsUri_;
	
	/**
	 * Get the omsUri
	 * 
	 * @return The uri of the oms server.
	 */
	public String getOmsUri() {
		return omsUri_;
	}
	
	/**
	 * Set the omsUri.
	 */
	public void setOmsUri(String omsUri) {
		this.omsUri_ = omsUri;
	}
}
