package com.ibm.analytics.ngp.ingest.catalog.query

import com.ibm.analytics.ngp.ingest.catalog.query.gremlin.GremlinQueryGenerator

/**
 * The purpose of this class is to generate a catalog query in gremlin or dsl.
 */
trait QueryGenerator {
  /**
   * Uses the options to create a query.
   *
   * @param options input options that specify catalog query parameters. The
   *                input options must be valid.
   * @return a query if the options were valid.
   */
  def createQuery(options: Map[String, Any]) : Option[String]

  /**
   * All query items supported by this generator.
   * @return Return a map of query items.
   */
  def queryItems : Map[String, Product]
}

object QueryGenerator {
  /** Meta data fields */
  val CREATED_BY = "createdBy"
  val MODIFIED_BY = "modifiedBy"
  val CREATED_BEFORE = "createdBefore"
  val CREATED_AFTER = "createdAfter"
  val UPDATED_BEFORE = "updatedBefore"
  val UPDATED_AFTER = "updatedAfter"

  /**
   * Tags are accepted by isValid even though no queryItems map holds this key.
   */
  val TAGS = "tags"
  val GUID = "guid"
  val LIMIT = "limit"

  val INGEST_OPERATION = "operation"

  /**
   * The default generator is the Gremlin one; the DSL generator is only obtained through
   * DSLQueryGenerator.apply.
   */
  def apply() : QueryGenerator = {
    GremlinQueryGenerator()
  }
}
