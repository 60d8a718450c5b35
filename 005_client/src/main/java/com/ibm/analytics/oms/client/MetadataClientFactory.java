package com.ibm.analytics.oms.client;

import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.exception.OMException;

/**
 * The factory responsible for creation of a {@link IMetadataClient}
 * 
 * @see IMetadataClient
 */
@Deprecated
public class MetadataClientFactory {

	@Deprecated
	public static IMetadataClient createMetadataClient(
			MetadataClientOptions options) {
		try {
			// Create the RestConnectionOptions object
			RestConnectionOptions restOptions = new RestConnectionOptions();
			restOptions.setOmsUri(options.getUriString());
			
			// Create the SessionOptions
			SessionOptions sessionOptions = new SessionOptions();
			sessionOptions.setAccessToken(options.getOmsUserName());
			
			// Call the AbstractMetadataClientFactory
			return OmClientFactoryFactory.createFactory(
					RestClientFactory.class, restOptions).createClient(sessionOptions);
		} catch (OMException e) {
			throw new RuntimeException("Internal error while creating IMetadataClient", e);
		}
	}
}
