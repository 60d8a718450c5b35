package com.ibm.analytics.ngp.ingest.catalog

import org.apache.spark.sql.{DataFrame, SQLContext}
import org.apache.spark.sql.types.StructType

/**
  * Processes a DataFrame against a schema before it is used with the catalog.
  */
trait CatalogDataFrameProcessor {

  /**
    * @param df input DataFrame
    * @param schema schema of the input DataFrame
    * @param sqlContext SQL context to work with
    * @return processed DataFrame
    */
  def process(df: DataFrame, schema: StructType, sqlContext: SQLContext): DataFrame
}
