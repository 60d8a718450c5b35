package com.ibm.analytics.ngp.ingest.discovery.semantic

import com.ibm.analytics.ngp.ingest.discovery.{DiscoveryUtils, ValueType}
import DiscoveryUtils.{DISCOVERED_DATA_TYPE_PERCENTAGES, DISCOVERED_DATA_TYPES, REVEALED_TYPE, THRESHOLD}
import com.ibm.analytics.ngp.ingest.infer.InferTypes
import org.apache.spark.sql.types.{Metadata, MetadataBuilder}
import com.ibm.analytics.ngp.ingest.metadata.MetadataImplicits._

/**
  * Provides utilities for Semantic Discovery
  */
object SemanticDiscoveryUtils {

  /**
    * Updates Ingest Metadata with discovered data
    *
    * @param semanticDiscovery semantic discovery which contains collected statistics
    * @param metadata existing metadata
    * @return updated metadata
    */
  def getDiscoveredMetadata(semanticDiscovery: SemanticDiscovery, metadata: Metadata): Metadata = {

    // Metadata rejects nulls, so UNKNOWN is written as the string "NULL".
    val types: Array[String] =  semanticDiscovery.dataTypes.map {
      // Metadata does not allow null values hence removing Unknown values and replacing with NULL
      x => { if (x == ValueType.UNKNOWN.toString) "NULL" else x.toString }
    }
    // Counts [3, 1] give sum 4.0 and percentages [0.75, 0.25]; all-zero counts give NaN.
    val sum: Double = semanticDiscovery.dataTypeCounts.sum.toDouble
    val percentages = semanticDiscovery.dataTypeCounts.map(x => x / sum)

    val inferredType = semanticDiscovery.candidate.valueType.toString
    // Truncated, not rounded: a proportion of 0.857 is stored as 85.
    val inferredOccurence : Long = (semanticDiscovery.candidate.proportion*100).toLong
    val threshold : Long = (semanticDiscovery.threshold * 100).toLong

    // Existing metadata goes in first, so the discovery keys below replace same-named entries.
    val m = new MetadataBuilder()
      .set(metadata)
      .set(DISCOVERED_DATA_TYPES, types)
      .set(DISCOVERED_DATA_TYPE_PERCENTAGES, percentages)
      .set(InferTypes.TYPE, inferredType)
      .set(InferTypes.OCCURRENCE, inferredOccurence)
      .set(THRESHOLD, threshold)
      .build()

    // Revealed requires valueConverter to hold a SemanticValueConverter; otherwise get or the cast
    // throws.
    if (semanticDiscovery.revealed){
      new MetadataBuilder().set(m).set(REVEALED_TYPE, semanticDiscovery.valueConverter.get.valueType.toString).build()
    } else {
      m
    }
  }
}
