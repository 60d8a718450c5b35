/*
 * Builds Spark column metadata from a PrimitiveDiscovery result by copying the given metadata and
 * adding the discovered type names, each type's share of the counts, the inferred type with its
 * occurrence percentage, the threshold as a whole percent, and optionally a revealed type.
 */
package com.ibm.analytics.ngp.ingest.discovery

import com.ibm.analytics.ngp.ingest.infer.InferTypes
import com.ibm.analytics.ngp.ingest.metadata.MetadataImplicits._
import org.apache.spark.sql.types.{Metadata, MetadataBuilder}

object DiscoveryUtils {

  val __NO_DATA_PASS__ = -1

  val DISCOVERED_DATA_TYPES = "DiscoveredDataTypes"
  val DISCOVERED_DATA_TYPE_PERCENTAGES = "DiscoveredDataTypePercentages"
  val REVEALED_TYPE = "revealed_type"
  val THRESHOLD = "threshold"

  val DISCOVERED_DATA_QUALITY = "DiscoveredDataQuality"

  def getDiscoveredMetadata(primitiveDiscovery: PrimitiveDiscovery,
                            metadata: Metadata): Metadata = {

    // UNKNOWN is recorded under the name "NULL"; other types use their own string form.
    val types = primitiveDiscovery.dataTypes.map(x => if (x == ValueType.UNKNOWN) "NULL" else x.toString())
    val sum = primitiveDiscovery.dataTypeCounts.sum.toDouble
    // Each count is divided by the total, so counts 3 and 1 give 0.75 and 0.25.
    val percentages = primitiveDiscovery.dataTypeCounts.map(_ / sum)
    val onlyNull = primitiveDiscovery.dataTypes.size == 1 &&
      primitiveDiscovery.dataTypes(0) == ValueType.UNKNOWN
    // The inferred type is "null" only when UNKNOWN is the sole discovered type.
    val inferredType = if (onlyNull) {
      "null"
    }
    else primitiveDiscovery.candidate.valueType.toString()

    // do percentage
    val inferredOccurence = primitiveDiscovery.candidate.proportion * 100.0
    // A threshold of 0.8 becomes 80; toLong drops any fraction.
    val threshold = (primitiveDiscovery.threshold * 100).toLong

    val m = if (sum == __NO_DATA_PASS__) {
      // no data pass occurred: only the inferred type is recorded
      new MetadataBuilder().set(metadata)
        .set(DISCOVERED_DATA_TYPES, Array(inferredType))
        .set(DISCOVERED_DATA_TYPE_PERCENTAGES, Array(1.0))
        .set(THRESHOLD, threshold)
        .build()
    } else {
      new MetadataBuilder().set(metadata)
        .set(DISCOVERED_DATA_TYPES, types)
        .set(DISCOVERED_DATA_TYPE_PERCENTAGES, percentages)
        .set(InferTypes.TYPE, inferredType)
        .set(InferTypes.OCCURRENCE, inferredOccurence)
        .set(THRESHOLD, threshold)
        .build()
    }
    // When revealed, the converter's value type is added under revealed_type on top of m.
    if (primitiveDiscovery.revealed) {
      new MetadataBuilder().set(m)
        .set(REVEALED_TYPE, primitiveDiscovery.valueConverter.get.valueType.toString())
        .build()
    } else m
  }
}
