/*
 * Turns a map of search options into a Gremlin query string for a Titan graph, or None when the
 * options fail the inherited validity check. createQuery opens an and() step. It then appends, in
 * a fixed order, a tags or() block, the other known items from QUERY_ITEMS and an operations or()
 * block. Each helper decides from what the buffer already holds whether a separating comma is
 * needed. The query closes with a newest-first sort on __timestamp and an index range built from
 * the limit option.
 */
package com.ibm.analytics.ngp.ingest.catalog.query.gremlin

import com.ibm.analytics.ngp.ingest.catalog.query.QueryGenerator.{CREATED_AFTER, CREATED_BEFORE, CREATED_BY, GUID, MODIFIED_BY, TAGS, UPDATED_AFTER, UPDATED_BEFORE}
import com.ibm.analytics.ngp.ingest.catalog.query.{QueryGenerator, QueryGeneratorSupport}

import scala.collection.mutable

/**
 * GremlinQueryGenerator generate a Gremlin query based on the options passed to it.
 *
 *
 */
object GremlinQueryGenerator {
  /**
   * Maps option keys to the objects that write their clause; tags have no entry here and are
   * written by addTagsClause instead.
   */
  private[gremlin] val QUERY_ITEMS = Map(
    CREATED_BY -> GremlinCreatedBy(),
    MODIFIED_BY -> GremlinModifiedBy(),
    CREATED_BEFORE -> GremlinCreatedBefore(),
    CREATED_AFTER -> GremlinCreatedAfter(),
    UPDATED_BEFORE -> GremlinUpdatedBefore(),
    UPDATED_AFTER -> GremlinUpdatedAfter(),
    GUID -> GremlinGuid()
  )

  def apply(): QueryGenerator = {
    new GremlinQueryGenerator
  }
}

private[gremlin] class GremlinQueryGenerator extends QueryGeneratorSupport {

  import GremlinQueryGenerator.QUERY_ITEMS

  override def queryItems: Map[String, GremlinQueryItemProduct with Product with Serializable] = QUERY_ITEMS

  /** {@see com.ibm.analytics.ngp.ingest.catalog.query.QueryGenerator#createQuery} */
  override def createQuery(options: Map[String, Any]): Option[String] = {
    if (isValid(options)) {
      val sb = new StringBuilder
      sb.append("g.V().and(")
      // The returned flag tells addMiscClause whether a tags block precedes it and so needs a
      // comma first.
      val commaAfterTags: Boolean = addTagsClause(options, sb)
      addMiscClause(options, sb, commaAfterTags)
      addOperationClause(options, sb)
      sb.append(s").sort{'__timestamp'}_().reverse()._()[${setRange(options)}].toList()")
      Some(sb.toString())
    } else {
      None
    }
  }

  /** Create the ranges clause.  The default limit is 1. */
  private def setRange(options: Map[String, Any]): String = {
    // limit is 1 based but range is 0 based
    val limit = options.getOrElse(QueryGenerator.LIMIT, 1).asInstanceOf[Integer] - 1
    // With the default limit of 1 the range is the single index 0; a limit of 5 gives 0..4.
    if (limit == 0) {
      "0"
    } else {
      s"0..${limit}"
    }
  }

  /** Handle the tags */
  private def addTagsClause(options: Map[String, Any], sb: mutable.StringBuilder): Boolean = {
    val tags = getTags(options)
    if (tags.isEmpty) {
      false
    } else {
      sb.append(" _().or( ")
      tags.zipWithIndex.foreach { case (value, index) => {
        if (index > 0) {
          sb.append(" , ")
        }
        sb.append("_().has('__traitNames', com.thinkaurelius.titan.core.attribute.Text.CONTAINS, 'Ingest_%s')".format(quoteLiteral(value)))
      }
      }
      sb.append(" ) ")
      true
    }
  }

  /** Handle the known query items other than the tags */
  private def addMiscClause(options: Map[String, Any], sb: mutable.StringBuilder, commaAfterTags: Boolean): Unit = {
    // Unknown keys are dropped silently, and the items are written in this map's iteration order.
    val misc = options.filter { case (key, _) => key != TAGS && queryItems.contains(key) }
    if (!misc.isEmpty) {
      if (commaAfterTags) {
        sb.append(" , ")
      }
      misc.zipWithIndex.foreach { case ((key, value), index) => {
        if (index > 0) {
          sb.append(" , ")
        }
        QUERY_ITEMS(key).create(sb, value.toString)
      }
      }
    }
  }

  private def addOperationClause(options: Map[String, Any], sb: mutable.StringBuilder) = {
    val operations = getOperations(options)
    if (!operations.isEmpty) {
      // Operations may follow tags, misc items or nothing, so the comma is decided from the
      // buffer's tail rather than from a flag.
      if (!sb.toString.endsWith("g.V().and(")) {
        sb.append(",")
      }
      sb.append("_().or( ")
      operations.zipWithIndex.foreach { case (value, index) => {
        if (index > 0) {
          sb.append(" , ")
        }
        sb.append("_().has('Ingest_BaseObject.ingestOperation', T.eq, '%s')".format(quoteLiteral(value)))
      }
      }
      sb.append(" ) ")
    }
  }

  /** Escape a value for use inside a single-quoted Groovy string literal. */
  private def quoteLiteral(value: Any): String = {
    // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
    // doubled again: a'b becomes a\'b.
    String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
  }
}
