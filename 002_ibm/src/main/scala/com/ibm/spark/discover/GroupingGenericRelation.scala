package com.ibm.spark.discover

import com.ibm.analytics.ngp.ingest.util.{CommonMediaTypes, DataSourceTypes}
import org.apache.spark.rdd.RDD
import org.apache.spark.sql._
import org.apache.spark.sql.sources.{BaseRelation, TableScan}
import org.apache.spark.sql.types._
import org.slf4j.{Logger, LoggerFactory}

/**
  * the relation that loads the first discovered media file with a reader chosen by its content type.
  *
  * @param path the path to the directory or file to act upon
  * @param parameters the options passed to the data source reader
  * @param mediaArray the discovered media; the first entry is loaded
  */
case class GroupingGenericRelation (path: String,
                            parameters: Map[String, String],
                            mediaArray :Array[Media] )
                           (@transient val sqlContext: SQLContext)
  extends BaseRelation with TableScan {

  import sqlContext.implicits._

  /**
   * Placeholder rows, so df is never null before schema replaces it.
   */
  val dummyDat = Seq(dummy(1))
  /**
   * buildScan returns whatever df holds, so it yields these placeholder rows unless schema has run
   * first.
   */
  var df: DataFrame = sqlContext.sparkContext.parallelize(dummyDat, 4).toDF()
  private val logger: Logger = LoggerFactory.getLogger(this.getClass)

  override def schema: StructType = {

    // Only the first media entry is read. An empty mediaArray throws here.
    val dsType = mediaArray(0).contentType.toString
    val filePath = mediaArray(0).filePath
    logger.info(s"DataSource Type = $dsType, FilePath = $filePath")
    dsType match {
      // CSV, plain text and tab-separated files all go through the CSV reader. Any delimiter must
      // come from parameters.
      case CommonMediaTypes.TEXT_CSV =>
        df = sqlContext.read.
          format(DataSourceTypes.SPARK_CSV).
          options(parameters).
          load(filePath)
      case CommonMediaTypes.TEXT_PLAIN =>
        df = sqlContext.read.format(DataSourceTypes.SPARK_CSV).
          options(parameters).
          load(filePath)
      case CommonMediaTypes.TEXT_TAB_SEPERATED_VALUES =>
        df = sqlContext.read.format(DataSourceTypes.SPARK_CSV).
          options(parameters).
          load(filePath)
      case CommonMediaTypes.APPLICATION_AVRO =>
        df = sqlContext.read.format(DataSourceTypes.SPARK_AVRO).options(parameters).load(filePath)
      case CommonMediaTypes.APPLICATION_PARQUET =>
        df = sqlContext.read.format(DataSourceTypes.SPARK_PARQUET).options(parameters).load(filePath)
      // JSON reads ignore parameters.
      case CommonMediaTypes.APPLIATION_JSON =>
        df = sqlContext.read.json(filePath)
      case CommonMediaTypes.APPLICATION_JAVA_ARCHIVE =>
        df = sqlContext.read.json(filePath)
      // For unmatched types df becomes an empty frame with a single string column.
      case other =>

        val nullable = false
        val field = StructField("c0", StringType, nullable)
        df = sqlContext.createDataFrame(sqlContext.sparkContext.emptyRDD[Row], StructType(field :: Nil))
    }
    df.schema
  }

  override def buildScan(): RDD[Row] = {
    df.rdd
  }

}
