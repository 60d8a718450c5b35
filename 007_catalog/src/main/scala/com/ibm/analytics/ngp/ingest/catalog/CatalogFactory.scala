/*
 * Builds an optional catalog client proxy, but only when an "oms.properties" resource is on the
 * classpath. It reads the environment and its client URL from Utils, publishes the URL as a system
 * property, and then creates a client factory. A blue ID token and a tenant id from the notebook
 * request params are required, and an AuthorizationException is thrown if either is null. A Pojo
 * factory is paired with an Atlas repository id, a REST factory with none, and any other factory
 * type yields None.
 */
package com.ibm.analytics.ngp.ingest.catalog

import com.ibm.analytics.ngp.util.{AuthorizationException, NotebookRequestParams}
import org.slf4j.LoggerFactory

import com.ibm.analytics.oms.PojoClientFactory
import com.ibm.analytics.oms.client.{AbstractMetadataClientFactory, OmClientFactoryFactory, RestClientFactory, SessionOptions}
import com.ibm.analytics.oms.model.{OMRepositoryId, OMRepositoryType}

import java.net.URI

object CatalogFactory {

  private val logger = LoggerFactory.getLogger(this.getClass)

  def getClientProxy(): Option[ClientProxy] = {

    logger.info("Checking for configurations and creating Catalog Client")

    if (isAvailable()) {
      logger.debug(s"${"oms.properties"} exists, checking for OMS client")
      val utilObj = Utils()
      val env = utilObj.getEnvironment
      val omsClientURLKey = utilObj.getOMSClientURLKey
      val omsClientUrl = utilObj.getOMSClientURLFromConf(env)
      logger.info(s"In $env environment and oms client URL is $omsClientUrl")
      // The property is set before createFactory is called below.
      System.setProperty(omsClientURLKey, omsClientUrl)

      val factory: AbstractMetadataClientFactory[_] = OmClientFactoryFactory.createFactory();

      // Fetch blueToken needed for OMS connections
      val blueIdToken = NotebookRequestParams.getBlueIdToken
      val tenantId = NotebookRequestParams.getTenant
      // When both values are null, the log and exception messages name only the missing tenant id.
      if (blueIdToken == null || tenantId == null){
        logger.info(s"Token not set. " +
          s"${if (tenantId == null) "Tenant Id is not set"
          else "BlueID is not set"}")
        throw new AuthorizationException(s"Token not set. " +
          s"${if (tenantId == null) "Tenant Id is not set"
          else "BlueID is not set"}")
      }

      val sessionOptions: SessionOptions = new SessionOptions();
      sessionOptions.setAccessToken(blueIdToken)
      sessionOptions.setContext(tenantId)

      factory match {
        case _: PojoClientFactory => {
          logger.debug("Using PojoClientFactory to connect to OMS")
          val repo = new OMRepositoryId();
          repo.setType(OMRepositoryType.ATLAS);
          repo.setUri(new URI(System.getProperty("oms.atlas.url", "atlas:http://localhost:21000")));
          Some(new ClientProxy(Some(repo), factory.createClient(sessionOptions)))
        }
        case _: RestClientFactory => {
          logger.debug("Using RestClientFactory to connect to OMS")
          Some(new ClientProxy(None, factory.createClient(sessionOptions)))
        }
        // An unrecognised factory type gives None even though the properties resource was found.
        case _ => None
      }
    } else {
      logger.debug(s"${"oms.properties"} (or params) doesn't exist, checking for OMS " + s"client")
      None
    }
  }

  def isAvailable(): Boolean = {
    // True when at least one "oms.properties" resource is visible to this class's loader; its
    // contents are not read here.
    getClass().getClassLoader().getResources("oms.properties").hasMoreElements()
  }

}
