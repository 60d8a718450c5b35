package com.ibm.analytics.ngp.ingest.catalog

import java.util.ServiceLoader

import com.ibm.analytics.oms.instance.OMInstance
import org.apache.spark.SparkContext
import org.apache.spark.sql.types.{DataType, MetadataBuilder, StructType}
import org.apache.spark.sql.{DataFrame, SQLContext}
import org.json4s._
import org.json4s.jackson.JsonMethods.{compact, parse}
import org.slf4j.LoggerFactory
import scala.collection.JavaConverters._

object CatalogImplicits {

  private val logger = LoggerFactory.getLogger(this.getClass)

  implicit class OMInstanceUtils(omInstance: OMInstance) {

    def omInstance2metaInstance(): MetaInstance = MetaInstance(omInstance)
  }

  /**
    *
    * @param sparkContext
    * @return the abstract catalog context
    *         if the system property SAVE_METADATA is set to true:
    *         return an AtlasCatalogContext,
    *         otherwise
    *         return a NullCatalogContext
    */
  private def asCatalogContext(sparkContext: SparkContext): CatalogContext = {
    // try and save the schema if save_metadata is set always
    val context = if ("true".equals(System.getProperty("SAVE_METADATA"))) {
      // Only the exact lowercase "true" selects Atlas. An unset property or any other value gives
      // NullCatalogContext.
      logger.debug(s"Creating AtlasCatalogContext")
      new AtlasCatalogContext
    } else {
      new NullCatalogContext
    }
    context
  }

  implicit class SQLContextUtils(sqlContext: SQLContext) {

    def sqlContext2catalogContext(): CatalogContext = {
      asCatalogContext(sqlContext.sparkContext)
    }
  }

  implicit class DataFrameUtils(df: DataFrame) {

    val UUID = "__uuid"

    /**
      * associateUuid associate the given uuid with the dataframe dataset
      * by tagging it onto the field metadata
      * N.B. Do we need to return a new dataframe ?
      *
      * @param uuid
      * @return DataFrame
      */
    def associateUuid(uuid: String): DataFrame = {
      var _df = df

      val fields = df.schema.fields

      fields.toList.foreach(x => {

        val m = x.metadata
        val mb = if (m == null) {
          new MetadataBuilder()
        } else {
          new MetadataBuilder().withMetadata(m)
        }
        // The existing metadata is copied and then __uuid is put, so other keys survive and an
        // earlier uuid is overwritten. Each call re-aliases the column under its own name.
        _df = _df.withColumn(x.name, _df(x.name).as(x.name, mb.putString(UUID, uuid).build()))
      })
      _df
    }

    def dataFrame2uuid(): Array[(String, String)] = {
      // One pair per field, in schema order. The uuid is null when metadata is null or has no
      // __uuid key.
      df.schema.fields.map(x => {
        if (x.metadata == null) (x.name, null) else (x.name, if (x.metadata.contains(UUID)) x.metadata.getString(UUID) else null)
      })
    }

    def dataFrame2catalogContext(): CatalogContext = {
      asCatalogContext(df.sqlContext.sparkContext)
    }

    val SCHEMA = "schema"

    /**
     * Produces {"schema": <struct json>}, the shape json2schema reads back through the "schema"
     * key.
     */
    def schema2json(): String = {
      "{\"schema\":" + df.schema.json + "}"
    }

    def json2schema(json: String, sqlContext: SQLContext): DataFrame = {
      logger.info(s"converting json $json to StructType")
      // Throws ClassCastException if the "schema" value is not a struct type.
      val schema = DataType.fromJson(compact(parse(json) \ SCHEMA)).asInstanceOf[StructType]
      // run every CatalogDataFrameProcessor found through the ServiceLoader over the data frame in turn
      var processors = ServiceLoader.load(classOf[CatalogDataFrameProcessor]).asScala
      var _df = df
      // Each processor gets the previous one's output. With no registered processors the input
      // frame is returned unchanged.
      processors.foreach(processor => _df = processor.process(_df, schema, sqlContext))
      _df
    }
  }

}
