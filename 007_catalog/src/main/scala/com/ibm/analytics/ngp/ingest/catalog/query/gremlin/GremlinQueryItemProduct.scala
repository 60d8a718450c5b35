/*
 * Turns one catalog filter value into a Gremlin has() step and appends it to a StringBuilder.
 * Subclasses choose how the value is rendered: string items quote and escape it, while timestamp
 * items parse it with AtlasUtils and emit the number from getTime without quotes. Each case class
 * supplies a default property name and comparison operator, so callers usually pass only the value
 * to create.
 */
package com.ibm.analytics.ngp.ingest.catalog.query.gremlin

import com.ibm.analytics.oms.impl.atlas.AtlasUtils

private[gremlin] abstract class GremlinQueryItemProduct extends GremlinQueryItem{
  val name: String
  val operator: String
  def addValue(v: String): String
  /**
   * For GremlinCreatedBy and value x, this appends _().has('OMSBase_OMObject.createdByUser', T.eq,
   * "x"); the name is inserted between single quotes without escaping.
   */
  def create(sb: StringBuilder, v: String): Unit={
    sb.append("_().has('%s', %s, %s)".format(name, operator, addValue(v)))
  }
}

private[gremlin] case class GremlinCreatedBy(name: String = "OMSBase_OMObject.createdByUser",
                                             operator: String = "T.eq") extends GremlinQueryItemStringProduct
private[gremlin] case class GremlinModifiedBy(name: String = "OMSBase_OMObject.modifiedByUser",
                                              operator: String = "T.eq") extends GremlinQueryItemStringProduct
private[gremlin] case class GremlinCreatedBefore(name: String = "OMSBase_OMObject.creationTimestamp",
                                               operator: String = "T.lte") extends GremlinQueryItemTimestampProduct
private[gremlin] case class GremlinCreatedAfter(name: String = "OMSBase_OMObject.creationTimestamp",
                                              operator: String = "T.gte") extends GremlinQueryItemTimestampProduct
private[gremlin] case class GremlinUpdatedBefore(name: String = "OMSBase_OMObject.modificationTimestamp",
                                                 operator: String = "T.lte") extends GremlinQueryItemTimestampProduct
private[gremlin] case class GremlinUpdatedAfter(name: String = "OMSBase_OMObject.modificationTimestamp",
                                                operator: String = "T.gte") extends  GremlinQueryItemTimestampProduct
private[gremlin] case class GremlinGuid(name: String = "__guid",
                                        operator: String = "T.eq") extends GremlinQueryItemStringProduct

/**
 * A null value is concatenated as the text null, which produces the quoted literal "null".
 */
private[gremlin] abstract class GremlinQueryItemStringProduct extends GremlinQueryItemProduct{
  // escape characters that would end or interpolate the quoted Gremlin string literal
  override def addValue(v: String): String =
    "\""+(if (v == null) v else v.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$"))+"\""
}

/**
 * Before and After pairs share a property and differ only in T.lte versus T.gte, so both bounds
 * are inclusive.
 */
private[gremlin] abstract class GremlinQueryItemTimestampProduct extends GremlinQueryItemProduct{
  override def addValue(v: String): String = AtlasUtils.deserializeDate(v).getTime.toString
}
