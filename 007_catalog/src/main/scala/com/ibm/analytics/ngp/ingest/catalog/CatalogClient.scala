/*
 * Defines the catalog metadata model and the client used to read and write it. Four OMS class
 * types share one package: BaseObject carries three string attributes, and DataSource, DataFrame
 * and Operation extend it along with a built-in DataSet or Process type. The CatalogClient trait
 * covers create, update, search, load and instance lookup. apply returns an Atlas-backed client
 * wrapping a ClientProxy from CatalogFactory, or a null client when the context is a
 * NullCatalogContext or no proxy is available.
 */
package com.ibm.analytics.ngp.ingest.catalog

import org.apache.spark.sql.{DataFrame, SQLContext}

import com.ibm.analytics.oms.instance.IOMInstance
import com.ibm.analytics.oms.model._

object CatalogClient {

  val DATA_FRAME_SCHEMA: String = "dataFrameSchema"
  val SPARK_OPTIONS: String = "sparkOptions"
  val INGEST_OPERATION: String = "ingestOperation"

  val omsPackage: OMPackage = new OMPackage(
    "http://1.0/Ingest" /* nsURI */ ,
    "Ingest" /* nsPrefix */
  )

  /**
   * Each OMAttribute is built against base and not kept; the names match the constants above, so
   * instances can be read by those keys.
   */
  val ingestBase: OMClassType = {
    val base = new OMClassType(
      omsPackage, /* descriptor */
      "BaseObject" /* name */
    )
    new OMAttribute(
      base,
      DATA_FRAME_SCHEMA,
      OMPrimitiveType.STRING,
      false)
    new OMAttribute(
      base,
      SPARK_OPTIONS,
      OMPrimitiveType.STRING,
      false)
    new OMAttribute(
      base,
      INGEST_OPERATION,
      OMPrimitiveType.STRING,
      false)
    base
  }

  val ingestDataSource: OMClassType = {
    val dataSource = new OMClassType(
      omsPackage, /* descriptor */
      "DataSource" /* name */
    )
    dataSource.setSuperType(ingestBase)
    // Besides BaseObject, DataSource is also typed as the built-in DataSet, as is DataFrame below,
    // while Operation uses Process.
    dataSource.addAdditionalSuperType(OMBuiltInType.DataSet)
    dataSource
  }

  val ingestDataFrame: OMClassType = {
    val dataFrame = new OMClassType(
      omsPackage, /* descriptor */
      "DataFrame" /* name */
    )
    dataFrame.setSuperType(ingestBase)
    dataFrame.addAdditionalSuperType(OMBuiltInType.DataSet)
    dataFrame
  }

  val ingestOperation: OMClassType = {
    val operation = new OMClassType(
      omsPackage, /* descriptor */
      "Operation" /* name */
    )
    operation.setSuperType(ingestBase)
    operation.addAdditionalSuperType(OMBuiltInType.Process)
    operation
  }

  /**
   * Lists the four types with the base first.
   */
  val ingestTypes = Array(ingestBase, ingestDataSource, ingestDataFrame, ingestOperation)

  object MetaType extends Enumeration {
    type MetaType = Value
    /**
     * Names mirror the four OMClassType names.
     */
    val BaseObject, DataSource, DataFrame, Operation = Value
  }

  trait CatalogClient {
    def create(p: Product): Option[String]
    def update(uuid: String, key: String, value: String): Unit
    def search(query: String): Array[MetaInstance]
    def load(uuid: String, sqlContext: SQLContext): Option[DataFrame]
    def getInstance(uuid: String): Option[IOMInstance]
  }

  def apply(catalogContext: CatalogContext): CatalogClient = {
    // Checked first, so a null context never asks CatalogFactory for a proxy.
    if (catalogContext.isInstanceOf[NullCatalogContext]) {
      return new NullCatalogClient()
    }
    CatalogFactory.getClientProxy() match {
      case Some(x) => new AtlasCatalogClient(x)
      case None => new NullCatalogClient()
    }
  }

  /**
    * Atlas catalog client implementation
    */
  class AtlasCatalogClient(delegator: ClientProxy)
    extends CatalogClient {
    // Runs at construction, so types are registered before any create, search or load.
    this.delegator.registerTypes()

    override def create(p: Product): Option[String] = {
      // Only DataSourceEntity and DataFrameEntity are handled; any other Product throws a
      // MatchError.
      p match {
        case p: DataSourceEntity =>
          Some(this.delegator.createDataSource(p))
        case p: DataFrameEntity =>
          Some(this.delegator.createDataFrame(p))
      }
    }

    override def update(uuid: String, key: String, value: String): Unit = {
      this.delegator.update(uuid, key, value)
    }

    override def search(query: String): Array[MetaInstance] = {
      this.delegator.search(query)
    }

    override def load(uuid: String, sqlContext: SQLContext): Option[DataFrame] = {
      this.delegator.load(uuid, sqlContext)
    }

    override def getInstance(uuid: String): Option[IOMInstance] = {
      this.delegator.getInstance(uuid)
    }
  }

  /**
   * Does nothing: searches are empty, lookups return None and updates are ignored.
   */
  private class NullCatalogClient extends CatalogClient {
    override def create(p: Product): Option[String] = {
      None
    }
    override def update(uuid: String, key: String, value: String): Unit = {}
    override def search(query: String): Array[MetaInstance] = {
      Array()
    }
    override def load(uuid: String, sqlContext: SQLContext) = {
      None
    }
    override def getInstance(uuid: String): Option[IOMInstance] = {
      None
    }
  }

}
