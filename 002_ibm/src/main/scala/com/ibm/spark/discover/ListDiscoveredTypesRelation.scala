package com.ibm.spark.discover

import com.ibm.analytics.ngp.ingest.util.{CatalogUtil, ContentDetection}
import org.apache.spark.rdd.RDD
import org.apache.spark.sql._
import org.apache.spark.sql.sources.{BaseRelation, TableScan}
import org.apache.spark.sql.types._
import org.slf4j.{Logger, LoggerFactory}

/**
  * the relation that lists the content types discovered in a directory.
  *
  * @param path the path to the directory or file to act upon
  * @param parameters the parameters passed on to the catalog
  */
case class ListDiscoveredTypesRelation (path: String,
                            parameters: Map[String, String])
                           (@transient val sqlContext: SQLContext)
  extends BaseRelation with TableScan {

  private val logger: Logger = LoggerFactory.getLogger(this.getClass)
  logger.debug(s"path = $path, parameters = $parameters")
  val contentDetection = new ContentDetection(Some(path), sqlContext)

  /**
   * Discovery runs when the relation is built, before schema or buildScan is called.
   */
  val discoveredTypes = contentDetection.discoverDirectory()
  import sqlContext.implicits._
  var df: DataFrame = sqlContext.sparkContext.parallelize(discoveredTypes, 4).toDF()

  override def schema: StructType = {

    val header = Array("Type", "Count")
    val schemaFields = header.map(fieldName => StructField(fieldName.toString, StringType, nullable = false))
    logger.info(s"SchemaFields = $schemaFields")

    // This runs on every schema call and replaces df each time. buildScan sees the stored result
    // only after schema has run.
    df = CatalogUtil.storeCatalog(df, path,"com.ibm.spark.discover", parameters, false)

    // The declared Type/Count string schema does not depend on the columns df actually holds.
    new StructType(schemaFields)

  }

  override def buildScan(): RDD[Row] = {
    df.rdd
  }

}
