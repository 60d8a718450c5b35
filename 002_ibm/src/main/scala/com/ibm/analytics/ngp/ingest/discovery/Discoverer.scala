package com.ibm.analytics.ngp.ingest.discovery

import com.ibm.analytics.ngp.ingest.discovery.ValueType.ValueType

/**
 * Every converter that extends ConverterSupport inherits Serializable through this trait.
 */
trait Discoverer extends Serializable {
  import Discovery._

  /**
    * Discover the type of a value
    */
  def discoverType(value: String): ValueType

  /**
    * Get the discovered type
    */
  def getType(): ValueType

  /**
    * Get patterns associated to each value
    */
  def getPatterns(): Array[Pattern]
}
