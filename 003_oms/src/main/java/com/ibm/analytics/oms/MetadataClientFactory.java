package com.ibm.analytics.oms;

import com.ibm.analytics.oms.client.OmClientFactoryFactory;
import com.ibm.analytics.oms.client.SessionOptions;
import com.ibm.analytics.oms.exception.OMException;

/**
 * @deprecated Use {@link OmClientFactoryFactory} instead
 *
 */
@Deprecated
public class MetadataClientFactory {

		/** 
	 * Creates a client backed by a {@link PojoClientFactory} with default options.
	 * The given options are ignored.
	 * @deprecated use {@link OmClientFactoryFactory#createFactory(Class, PojoConnectionOptions)}
	 * 			   instead, and pass PojoClientFactory as factory class parameter.
	 */
    @Deprecated
    public static IMetadataClient createMetadataClient(MetadataClientOptions options) {
        // The options argument is never read; every client gets fresh default connection and
        // session options.
        try {
        	PojoConnectionOptions pojoOptions = new PojoConnectionOptions();
        	SessionOptions sessionOptions = new SessionOptions();        	
        	return OmClientFactoryFactory.createFactory(PojoClientFactory.class, pojoOptions).createClient(sessionOptions);
        } catch (OMException e) {
            // The checked OMException is rewrapped unchecked so the deprecated signature stays
            // free of throws clauses.
            throw new RuntimeException("Internal error while creating IMetadataClient", e);

        }        
    }
}
