/*
 * Wraps an OMS instance so that its attributes, instance id and traits can be read as Scala
 * collections; the companion builds one from a concrete OMInstance.
 */
package com.ibm.analytics.ngp.ingest.catalog

import scala.collection.JavaConverters._
import com.ibm.analytics.oms.instance.{AbstractOMInstance, IOMInstance, OMInstance}

class MetaInstance(omInstance: IOMInstance) {

  /**
   * The cast throws if the instance does not extend AbstractOMInstance.
   */
  val attributes: scala.collection.Map[String, Any] = omInstance.asInstanceOf[AbstractOMInstance].getAllAttributeValues.asScala.mapValues(v => v)
  val guid: String = omInstance.getInstanceId.getId
  val traits: scala.collection.mutable.Set[String] = omInstance.getTraits.asScala
}

object MetaInstance {
  def apply(omInstance: OMInstance) = new MetaInstance(omInstance)
}
