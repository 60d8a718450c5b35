package com.ibm.analytics.oms.client;

import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.client.impl.InternalRestClientOptions;
import com.ibm.analytics.oms.client.impl.RestfulMetadataClient;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.OmConfiguration;

/**
 * A factory for creating REST metadata clients.
 * It will take the connection options specified and use
 * those to create a {@link RestfulMetadataClient}.
 *
 * @see RestfulMetadataClient
 */
public class RestClientFactory extends AbstractMetadataClientFactory<RestConnectionOptions> {

	public static final String URI_PROPERTY = "oms.client.url";

	/**
	 * Create the MetadataClient based on the client options.
	 *
	 * @param options A {@link SessionOptions} object.
	 * @return The IMetadataClient will be returned.
	 * @see IMetadataClient
	 */
	@Override
	public IMetadataClient createClient(SessionOptions options) {
		String uri = connectionOptions_.getOmsUri();
		InternalRestClientOptions clientOptions = new InternalRestClientOptions(uri, options.getAccessToken(), options.getContext(), options.getBatchSecret());
		return new RestfulMetadataClient(clientOptions);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected RestConnectionOptions getConnectionOptions(OmConfiguration configProperties) throws OMException {
		RestConnectionOptions options = new RestConnectionOptions();
		options.setOmsUri(configProperties.getRequiredProperty(URI_PROPERTY));
		return options;
	}

}
