package com.ibm.analytics.ngp.ingest.catalog.query.gremlin

import scala.collection.mutable

/**
 * These classes are used to generate a portion of a query.
 */
private[gremlin] trait GremlinQueryItem {
  /**
   * Create the query and insert it into the running query
   *
   * @param sb The query StringBuilder
   * @param v The value for this query item
   */
  def create(sb: mutable.StringBuilder, v: String): Unit
}
