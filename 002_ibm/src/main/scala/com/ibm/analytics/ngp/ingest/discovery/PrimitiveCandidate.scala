/*
 * Holds one value type with its proportion and optional format strings.
 */
package com.ibm.analytics.ngp.ingest.discovery

private[discovery] case class PrimitiveCandidate(
  valueType: ValueType.ValueType,
  proportion: Double,
  formats: Array[String] = Array.empty[String]) {

  def withFormats(formats: Array[String]) = this.copy(formats = formats)

}
