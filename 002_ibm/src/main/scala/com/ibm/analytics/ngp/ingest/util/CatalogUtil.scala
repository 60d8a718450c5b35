/*
 * Records a DataFrame load or save in a catalog through CatalogClient. storeCatalog first creates
 * a data-source entity, then, if that call returns an id, a data-frame entity that lists the id as
 * its super type. Both entities carry the same option JSON from getOptions, the DataFrame schema
 * JSON and tags from getEntityTags. The DataFrame is returned with the new data-frame entity's
 * uuid associated, or unchanged when either create returns nothing.
 */
package com.ibm.analytics.ngp.ingest.util

import com.ibm.analytics.ngp.ingest.catalog.{CatalogClient, CatalogUtils, DataFrameEntity, DataSourceEntity}
import com.ibm.analytics.ngp.ingest.catalog.{CatalogContext, Consistency}
import com.ibm.analytics.ngp.ingest.catalog.CatalogImplicits.DataFrameUtils
import org.apache.spark.sql.DataFrame
import org.json4s.DefaultFormats
import org.json4s.jackson.{Serialization => Json}
import org.slf4j.{Logger, LoggerFactory}

import scala.collection.mutable.ArrayBuffer

object CatalogUtil {

  private val logger: Logger = LoggerFactory.getLogger(getClass)

  /**
   * The name comes from the operation and the "name" parameter, or the path when that parameter is
   * absent; for loads the map also holds the JVM's user.name property, so the resulting name
   * depends on who runs the load.
   */
  private def createDataSourceName(path: String, parameters: Map[String, String], save: Boolean): String = {

    val name = parameters.getOrElse("name", path)
    val operation = if(save) "save" else "load"
    val userName = System.getProperty("user.name")

    val map = if(save) {
      Map(CatalogClient.INGEST_OPERATION -> operation, "name" -> name)
    } else {
      Map(CatalogClient.INGEST_OPERATION -> operation, "name" -> name, "userName" -> userName)
    }
    "DataSource__" + CatalogUtils.createEntityName(map)

  }

  def storeCatalog(df: DataFrame, path: String, packageName: String, parameters: Map[String, String], save: Boolean): DataFrame = {

    logger.info(s"call for df oms store with path: $path, package: $packageName, params: ${parameters.mkString(",")} and operation ${if (save) "Save" else "Load"}")

    var _df = df

    // The implicit catalog context is derived from the input DataFrame, and the client and catalog
    // implicits below use it.
    implicit val catalogContext: CatalogContext = df.dataFrame2catalogContext
    val catalogClient = CatalogClient(catalogContext)
    val dsName = createDataSourceName(path, parameters, save)
    val dsDesc: String = s"Datasource $path"
    var dsQueryAble = Map[String, String]()

    dsQueryAble += (CatalogClient.SPARK_OPTIONS -> getOptions(path, packageName, parameters))
    dsQueryAble += (CatalogClient.DATA_FRAME_SCHEMA -> df.schema2json)

    // Only saves mark the data-source entity with an operation; a load's data source has no
    // ingest-operation entry.
    if(save) {
      dsQueryAble += (CatalogClient.INGEST_OPERATION -> "save")
    }

    val dsTags = getEntityTags(parameters)

    val superTypes: Array[String] = if(save) {
      // A save links the new data source to the uuids already tied to the input DataFrame, except
      // when their consistency is Consistency.None, which gives no super types.
      CatalogUtils.dataFrame2uuid(_df) match {
        case (_, Consistency.None) => Array.empty
        case (_uuids, _) => _uuids.toSeq.toArray
      }
    } else { Array.empty }

    val dse = new DataSourceEntity(dsName, dsDesc, dsQueryAble, superTypes, dsTags)
    val dsei = catalogClient.create(dse)

    // The two branches differ only in the "save" or "load" value written under the ingest
    // operation.
    save match {
      case true => { // when save is true
        dsei match {
          case Some(s:String) => {
            logger.info("Creating dataframe entity with save operation")
            // A random UUID is used as the name, so each call creates a data-frame entity with its
            // own name.
            val dfName = java.util.UUID.randomUUID.toString
            val dfDesc: String = s"Dataframe for $dsName"
            var dfQueryAble = Map[String, String]()

            dfQueryAble += (CatalogClient.SPARK_OPTIONS -> getOptions(path, packageName, parameters))
            dfQueryAble += (CatalogClient.DATA_FRAME_SCHEMA -> df.schema2json)
            dfQueryAble += (CatalogClient.INGEST_OPERATION -> "save")

            val dfTags = getEntityTags(parameters)

            val dfe = new DataFrameEntity(dfName, dfDesc, dfQueryAble, Array(s), dfTags)
            val dfei = catalogClient.create(dfe)

            // The uuid is associated only when create returns Some, and the DataFrame that
            // associateUuid returns replaces _df.
            dfei.foreach(u => _df = _df.associateUuid(u))

          }
          case None =>
        }
      }
      case false => { // when save is false i.e. when load operation is performed
        dsei match {
          case Some(s:String) => {
            logger.info("Creating dataframe entity with load operation")
            val dfName = java.util.UUID.randomUUID.toString
            val dfDesc: String = s"Dataframe for $dsName"
            var dfQueryAble = Map[String, String]()

            dfQueryAble += (CatalogClient.SPARK_OPTIONS -> getOptions(path, packageName, parameters))
            dfQueryAble += (CatalogClient.DATA_FRAME_SCHEMA -> df.schema2json)
            dfQueryAble += (CatalogClient.INGEST_OPERATION -> "load")

            val dfTags = getEntityTags(parameters)

            val dfe = new DataFrameEntity(dfName, dfDesc, dfQueryAble, Array(s), dfTags)
            val dfei = catalogClient.create(dfe)

            dfei.foreach(u => _df = _df.associateUuid(u))

          }
          case None =>
        }
      }
    }

    _df
  }

  /**
   * Parameters are written first, so "__path" and "__packageName" override any parameter keys with
   * the same names. For example, header=true, path "/a" and package "csv" give
   * {"header":"true","__path":"/a","__packageName":"csv"}.
   */
  def getOptions(path: String, packageName: String, parameters: Map[String, String]): String = {
    implicit val formats = DefaultFormats
    // A plain map: Spark's case-insensitive parameters would write "__packageName" in lower case.
    val options = Map[String, String]() ++ parameters + ("__path" -> path) + ("__packageName" -> packageName)
    Json.write(options)
  }

  /**
   * A missing or empty "tags" value gives an empty array. Otherwise the value is split on commas
   * and each piece is trimmed, so "x, y,,z" gives x, y, an empty tag and z.
   */
  def getEntityTags(properties: Map[String, String]): Array[String] = {
    val tags = ArrayBuffer[String]()
    val t = properties.getOrElse("tags", "")

    if (t.length > 0) {
      val split_tags = t.split(",")
      split_tags.foreach(tg => {
        tags += tg.trim
      })
    }
    tags.toArray
  }

}
