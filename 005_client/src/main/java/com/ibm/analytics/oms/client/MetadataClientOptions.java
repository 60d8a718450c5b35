package com.ibm.analytics.oms.client;

/**
 * The MetadataClientOptions in the {@link MetadataClientFactory} were used in
 * order to create an {@link IMetadataClient}. Use {@link SessionOptions} within
 * the {@link RestConnectionOptions} to create the IMetadataClient.
 *
 * @see RestConnectionOptions
 * @see SessionOptions
 * @see MetadataClientFactory
 */
@Deprecated
public class MetadataClientOptions {
	private String uriString_;
	private String omsUserName_;
	
	/**
	 * Constructor. Do not use.
	 */
	@Deprecated
	public MetadataClientOptions(String uriString, String username) {
		uriString_ = uriString;
		omsUserName_ = username;
	}
	
	@Deprecated
	public MetadataClientOptions(String uriString) {
		uriString_ = uriString;
	}
	
	
	/**
	 * Get the username of the OMS server.
	 *
	 * @return the username parameter.
	 */
	public String getOmsUserName() {
		return omsUserName_;
	}
	
	/**
	 * Set the username of the OMS server.
	 */
	public void setOmsUserName(String username) {
		omsUserName_ = username;
	}

	/**
	 * Get the uri string of the OMS server.
	 *
	 * @return the uriString parameter.
	 */
	public String getUriString() {
		return uriString_;
	}

}
