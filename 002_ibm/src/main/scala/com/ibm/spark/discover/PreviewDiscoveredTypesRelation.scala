/*
 * Exposes, as a Spark relation, the content found under a path. At construction, ContentDetection
 * scans the directory, and its four-string tuples become a DataFrame over four partitions. Each
 * call to schema replaces that DataFrame with the result of CatalogUtil.storeCatalog. buildScan
 * therefore returns the catalogued rows only after schema has been read.
 */
package com.ibm.spark.discover

import com.ibm.analytics.ngp.ingest.util.{CatalogUtil, ContentDetection}
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.sources.{BaseRelation, TableScan}
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.apache.spark.sql.{DataFrame, Row, SQLContext}
import org.slf4j.LoggerFactory

case class PreviewDiscoveredTypesRelation(path: String, parameters: Map[String, String])
                               (@transient val sqlContext: SQLContext)
  extends BaseRelation with TableScan {

  private val logger = LoggerFactory.getLogger(getClass)
  logger.info(s"path = $path, parameters = $parameters")

  val contentDetection =
    new ContentDetection(Some(path), sqlContext)
  val discoveredContent: Seq[(String, String, String, String)] = contentDetection
    .discoverDirectoryContent()

  var df : DataFrame = _
  import sqlContext.implicits._
  // The implicit tuple encoder names the columns _1 to _4, so the column names that schema reports
  // are set separately.
  df = {
    val rdd = sqlContext.sparkContext
      .parallelize(discoveredContent, 4)
    rdd.toDF()
  }

  override def schema: StructType = {
      val header = Array("Path", "Type", "Content-Preview", "Metadata")
      val schemaFields = header.map { fieldName =>
        StructField(fieldName.toString, StringType, nullable = false)
      }
      logger.info(s"SchemaFields = $schemaFields")
      df = CatalogUtil.storeCatalog(df, path,
      "com.ibm.spark.discover",
       parameters, false)
    StructType(schemaFields)
  }

  override def buildScan():RDD[Row] = {
    return df.rdd
  }
}
