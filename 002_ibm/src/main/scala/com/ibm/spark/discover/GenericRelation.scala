/*
 * Spark relation that reads the data at path with a reader chosen by the dsType media type, passes
 * the loaded frame to CatalogUtil.storeCatalog, and serves the rows of the frame that call
 * returns. schema does the loading and reassigns the shared df field, so it must run before
 * buildScan for real rows to be returned.
 */
package com.ibm.spark.discover

import org.apache.spark.sql.{ DataFrame, Row, SQLContext }
import org.apache.spark.sql.sources.{ BaseRelation, TableScan }
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types.StructType
import com.ibm.analytics.ngp.ingest.util.CatalogUtil
import com.ibm.analytics.ngp.ingest.util.CommonMediaTypes
import com.ibm.analytics.ngp.ingest.util.DataSourceTypes
import org.slf4j.LoggerFactory
import org.slf4j.Logger

case class dummy(id: Integer)

case class GenericRelation(path: String,
    parameters: Map[String, String], dsType: String, save: Boolean)(@transient val sqlContext: SQLContext) extends BaseRelation with TableScan {

  import sqlContext.implicits._

  /**
   * One-row placeholder, so df is set before schema runs and stays set for unknown media types.
   */
  val dummyDat = Seq(dummy(1))
  // create dummy dataframe
  var df: DataFrame = sqlContext.sparkContext.parallelize(dummyDat, 4).toDF

  private val logger: Logger = LoggerFactory.getLogger(getClass)

  /**
   * Each call reloads the data and calls storeCatalog again.
   */
  override def schema: StructType = {

    logger.info("DataSource Type = " + dsType + ", Path = " + path)

    df = dsType match {
      // The path key is dropped from the options because the path goes to load directly.
      case CommonMediaTypes.TEXT_CSV => sqlContext.read.format(DataSourceTypes.SPARK_CSV).options(parameters - "path").load(path)
      case CommonMediaTypes.TEXT_PLAIN => sqlContext.read.format(DataSourceTypes.SPARK_CSV).options(parameters - "path").load(path)
      case CommonMediaTypes.TEXT_TAB_SEPERATED_VALUES => sqlContext.read.format(DataSourceTypes.SPARK_CSV).options(parameters - "path").load(path)
      case CommonMediaTypes.APPLICATION_AVRO => sqlContext.read.format(DataSourceTypes.SPARK_AVRO).options(parameters - "path").load(path)
      case CommonMediaTypes.APPLICATION_PARQUET => sqlContext.read.parquet(path)
      case CommonMediaTypes.APPLIATION_JSON => sqlContext.read.json(path)
      case CommonMediaTypes.APPLICATION_PDF => sqlContext.read.format(DataSourceTypes.SPARK_TEXT).options(parameters - "path").load(path)
      case CommonMediaTypes.APPLICATION_DOC => sqlContext.read.format(DataSourceTypes.SPARK_TEXT).options(parameters - "path").load(path)
      case CommonMediaTypes.APPLICATION_DOCX => sqlContext.read.format(DataSourceTypes.SPARK_TEXT).options(parameters - "path").load(path)
      // This reader gets every parameter, including any path key, and no path argument.
      case CommonMediaTypes.APPLICATION_DW => sqlContext.read.format(DataSourceTypes.DATAWORKS).options(parameters).load()
      // An unmatched type keeps the current df, which is the placeholder on a first call.
      case _ => df
    }
    df = CatalogUtil.storeCatalog(df, path, "com.ibm.spark.discover", parameters, save)
    df.schema
  }

  /**
   * Returns the rows of whatever frame schema last stored in df.
   */
  override def buildScan(): RDD[Row] = {
    df.rdd
  }
}
