/*
 * Bundles type counts, a chosen candidate, an optional converter, a threshold defaulting to 0.5
 * and a revealed flag; each with method returns a changed copy.
 */
package com.ibm.analytics.ngp.ingest.discovery

private[discovery] case class PrimitiveDiscovery(
  dataTypes: Array[ValueType.ValueType],
  dataTypeCounts: Array[Long],
  candidate: PrimitiveCandidate,
  valueConverter: Option[ValueConverter],
  threshold: Float = 0.5f,
  revealed: Boolean = false) {

  def withCandidate(candidate: PrimitiveCandidate) = this.copy(candidate = candidate)

  /**
   * Passing None clears any converter on the copy.
   */
  def withValueConverter(valueConverter: Option[ValueConverter]) = this.copy(valueConverter = valueConverter)

  def withRevealed(revealed: Boolean) = this.copy(revealed = revealed)

  def withThreshold(threshold: Float) = this.copy(threshold = threshold)

}
