/*
 * Base for factories that build metadata clients from session options. A factory keeps connection
 * options of type T, which a subclass derives from configuration or which a caller hands in
 * directly.
 */
package com.ibm.analytics.oms.client;

import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.OmConfiguration;

public abstract class AbstractMetadataClientFactory<T>
{
  protected T connectionOptions_;

  public abstract IMetadataClient createClient(SessionOptions paramSessionOptions)
    throws OMException;

  protected abstract T getConnectionOptions(OmConfiguration omconfig)
    throws OMException;

  void initialize(OmConfiguration omconfig)
    throws OMException
  {
	  connectionOptions_ = getConnectionOptions(omconfig);
  }

  void initialize(T connectionOptions)
  {
    connectionOptions_ = connectionOptions;
  }
}
