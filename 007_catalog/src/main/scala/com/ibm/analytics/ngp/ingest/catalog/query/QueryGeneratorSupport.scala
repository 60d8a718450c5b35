/*
 * Base for query generators: subclasses supply queryItems and createQuery, and use isValid to gate
 * query building and getTags and getOperations to read comma-separated options.
 */
package com.ibm.analytics.ngp.ingest.catalog.query

import scala.collection.mutable.ArrayBuffer

private[query] abstract class QueryGeneratorSupport extends QueryGenerator {

  // at least one query item must be defined
  def isValid(options: Map[String, Any]): Boolean = {
    // Valid only if some key is the tags key or a queryItems key, so an empty map fails.
    !options.filter{case (key, value) =>
      key == QueryGenerator.TAGS || queryItems.contains(key)}.isEmpty
  }

  def getTags(options: Map[String, Any]): Array[String] = {
    val tags = new ArrayBuffer[String]
    // A missing key gives an empty array; a non-String value throws ClassCastException.
    val t = options.getOrElse(QueryGenerator.TAGS, "").asInstanceOf[String]
    if (t.length > 0) {
      // parse tags from comma separated list
      val splitTags = t.split(",")
      splitTags.foreach(tg => tags += tg.trim())
    }
    tags.toArray
  }

  def getOperations(options: Map[String, Any]) : Array[String] = {
    val operations = new ArrayBuffer[String]
    val t = options.getOrElse(QueryGenerator.INGEST_OPERATION, "").asInstanceOf[String]
    if (t.length > 0) {
      // parse operations from comma separated list
      val splitOperations = t.split(",")
      splitOperations.foreach(op => operations += op.trim)
    }
    operations.toArray
  }
}
