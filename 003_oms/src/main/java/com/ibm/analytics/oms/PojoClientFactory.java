/*
 * Builds clients that reach the metadata service inside the same JVM. getConnectionOptions turns
 * configuration properties into a PojoConnectionOptions. createClient builds a PojoMetadataClient
 * from the inherited connectionOptions_ field and the session options, then hides it behind a
 * dynamic IMetadataClient proxy. Settings the configuration does not name keep the defaults of
 * PojoConnectionOptions.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.client.AbstractMetadataClientFactory;
import com.ibm.analytics.oms.client.SessionOptions;
import com.ibm.analytics.oms.client.impl.MetadataClientInvocationHandler;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.IOMClassLookup;
import com.ibm.analytics.oms.impl.PojoMetadataClient;
import com.ibm.analytics.oms.impl.auth.BMAuthClientInfo;
import com.ibm.analytics.oms.impl.util.OmConfiguration;

import java.lang.reflect.Proxy;

/**
 * Client factory for connecting to the OM in the same JVM process.
 * 
 *
 */
public class PojoClientFactory extends 
AbstractMetadataClientFactory<PojoConnectionOptions> {
	
			@Override
	public IMetadataClient createClient(SessionOptions options) 			
			    throws OMException {
		
		// The client is built first because its class lookup is handed to the proxy handler.
		PojoMetadataClient client 
		= new PojoMetadataClient(connectionOptions_, options);
		
//		When OM client and server are in the same JVM they are on the same 
//		repository, therefore the same IOMClassLookup implementation can 
//		be used on both sides
		IOMClassLookup lookup = client.getClassLookup();
		
		// Every call made on the returned proxy is routed through this handler, which holds both
		// the client and its lookup.
		MetadataClientInvocationHandler handler 
		= new MetadataClientInvocationHandler(client, lookup);

		// The calling thread's context class loader defines the proxy class, so IMetadataClient
		// must be visible to that loader.
		ClassLoader cl = 
				Thread.currentThread().getContextClassLoader();
		
		return (IMetadataClient) Proxy.newProxyInstance(
							cl, new Class[]{IMetadataClient.class}, handler);
	}

	@Override
	protected PojoConnectionOptions getConnectionOptions(
				OmConfiguration configProperties) {
		
		// Fields not set below keep their initial values, for example 180 Atlas retries with an
		// interval of 5000.
		PojoConnectionOptions options = new PojoConnectionOptions();
		
		boolean authenticationDisabled =
				   configProperties.getProperty("oms.client.authenticationDisabled", false);
		options.setAuthenticationDisabled(authenticationDisabled);
		
		// True here makes isPartitioningDisabled report false regardless of the partitioning
		// property.
		boolean authorizationEnabled =
				configProperties.getProperty("oms.client.authorizationEnabled", false);
		options.setAuthorizationEnabled(authorizationEnabled);

		boolean partitioningDisabled =
				configProperties.getProperty("oms.client.partitioningDisabled", false);
		options.setPartitioningDisabled(partitioningDisabled);

		
		String atlasClientUrl = configProperties.getProperty("oms.atlas.url");
		options.setAtlasClientUrl(atlasClientUrl);
		
		// This value may be null when the property is missing.
		String secretToBypassAuthentication = configProperties.getProperty("worker.deploymentService.secret");
		options.setSecretToBypassAuthentication(secretToBypassAuthentication);
		// Standard output shows only whether the value is present, never the value itself.
		System.out.println("PojoClientFactory::SecretToBypassAuthentication : "
				+ (secretToBypassAuthentication != null ? "<set>" : "<not set>"));
		
		// The setter runs only when the key exists, so a missing key keeps the default rather than
		// taking whatever a getter returns for an absent property.
		if (configProperties.hasProperty("oms.atlas.retryInterval")) {
			long retryInterval = 
					configProperties.getLongProperty("oms.atlas.retryInterval");
			options.setAtlasRetryInterval(retryInterval);
		}
		
		if (configProperties.hasProperty("oms.atlas.maxRetries")) {
			int maxRetries = 
					configProperties.getIntegerProperty("oms.atlas.maxRetries");
			options.setAtlasMaxRetries(maxRetries);
		}
		
		// BMAuthClientInfo is built from the whole configuration object.
		BMAuthClientInfo authClientInfo= new BMAuthClientInfo(configProperties);
		options.setBmAuthClientInfo(authClientInfo);
		
		return options;
		
	}

}
