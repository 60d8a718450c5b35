/*
 * Holds immutable state for semantic type discovery: a candidate value type with its share of
 * values and formats, plus type tallies, the data frame, an optional converter, a threshold and a
 * reveal flag. Each with-method returns an updated copy and leaves the original unchanged.
 */
package com.ibm.analytics.ngp.ingest.discovery.semantic

import org.apache.spark.sql.DataFrame

private[semantic] case class SemanticCandidate(valueType: String,
                                               proportion: Double,
                                               formats: Array[String] = Array()) {
  def withFormats(formats: Array[String]) = copy(formats = formats)
}

/**
 * Threshold starts at 0.5 and revealed at false unless set here or replaced later.
 */
private[semantic] case class SemanticDiscovery(dataTypes: Array[String], dataTypeCounts: Array[Long],
                                               candidate: SemanticCandidate,
                                               dataFrame: DataFrame,
                                               valueConverter: Option[SemanticValueConverter],
                                               threshold: Float = 0.5f,
                                               revealed: Boolean = false) {
  def withCandidate(candidate: SemanticCandidate) = copy(candidate = candidate)

  /**
   * Passing None removes any converter held so far.
   */
  def withValueConverter(valueConverter: Option[SemanticValueConverter]) = copy(valueConverter = valueConverter)

  def withRevealed(revealed: Boolean) = copy(revealed = revealed)

  def withThreshold(threshold: Float) = copy(threshold = threshold)
}
