package com.ibm.analytics.ngp.ingest

import org.apache.spark.sql.DataFrame
import com.ibm.analytics.ngp.ingest.discovery.DiscoveryUtils

/**
  * Utility routines for providing default options for column analysis/enrichment
  */
object DefaultOptionsUtil {

    def getDefaultOptions(df: DataFrame): Map[String, Any] = mergeDefaultOptions(df, Map[String,Any]())

    def mergeDefaultOptions(df: DataFrame, inOptions: Map[String, Any]): Map[String, Any] = {
        var outOptions: Map[String, Any] = inOptions
        // A COLUMNS value that is not an Array[String] throws ClassCastException here.
        val columns: Array[String] = inOptions.getOrElse(EnrichOptions.COLUMNS, Array[String]()).asInstanceOf[Array[String]]
        // The threshold default is taken from the metadata of the first selected (or first) column
        if (df.columns.length > 0) {
            val firstColName = if (columns.length > 0) columns(0) else df.columns(0)
            // Throws if the first selected column is not in the frame.
            val metadata = df.schema(firstColName).metadata
            // A threshold the caller passed in always wins over column metadata.
            if (!inOptions.contains(DiscoveryUtils.THRESHOLD) && metadata.contains(DiscoveryUtils.THRESHOLD)) {
                // toInt wraps metadata values outside the Int range.
                outOptions = outOptions + (DiscoveryUtils.THRESHOLD -> metadata.getLong(DiscoveryUtils.THRESHOLD).toInt)
            }
        }
        outOptions
    }


}
