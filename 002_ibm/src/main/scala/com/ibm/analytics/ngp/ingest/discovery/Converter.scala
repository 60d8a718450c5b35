/*
 * Contract for turning a string into a typed, serializable ValueResult.
 */
package com.ibm.analytics.ngp.ingest.discovery

trait Converter[T] extends Serializable {
  def getValueResult(value: String, valueType: ValueType.ValueType): ValueResult[T]
}
