/*
 * Builds a catalog query from key-value options gathered on one instance and runs it through a
 * client picked from a catalog context derived from the SQLContext. QueryGenerator turns the
 * options into a query, and each operation returns an empty result when there are no options or no
 * query. search returns the matching metadata, retrieve loads the first match as a DataFrame, and
 * transformToInferDF applies the schema JSON stored on the first match to a given DataFrame.
 * Options are never cleared, so every call sees all options set so far.
 */
package com.ibm.analytics.ngp.ingest.catalog

import org.apache.spark.sql.{DataFrame, SQLContext}
import org.json4s.DefaultFormats
import org.slf4j.{Logger, LoggerFactory}

import com.ibm.analytics.ngp.ingest.catalog.CatalogClient.DATA_FRAME_SCHEMA
import com.ibm.analytics.ngp.ingest.catalog.CatalogImplicits._
import com.ibm.analytics.ngp.ingest.catalog.query.QueryGenerator
import com.ibm.analytics.oms.instance.IOMInstance

object Catalog {
  def apply(sqlContext: SQLContext): Catalog = new Catalog(sqlContext)
}

class Catalog(sqlContext : SQLContext) {
  private var options = Map[String, Any]()

  // Find out how Catalog work. Either Apache Atlas or not.
  // Or other Catalog client other than Atlas.
  private val catalogContext = sqlContext.sqlContext2catalogContext()
  /**
   * Needs catalogContext, so it must stay declared after it; Scala initialises vals in order and
   * would otherwise pass null.
   */
  private val client = CatalogClient(this.catalogContext)
  private val logger: Logger = LoggerFactory.getLogger(this.getClass)

  /**
   * Mutates shared state and returns this for chaining; a repeated key overwrites the earlier
   * value.
   */
  def option(key: String, value: Any): Catalog = {
    this.options += (key -> value)
    this
  }

  def search(): Array[MetaInstance] = {
    if (this.options.isEmpty)
      return Array()

    // Adds a default limit of 1000 when none was given: options {"name" -> "x"} become {"name" ->
    // "x", LIMIT -> 1000}. retrieve and transformToInferDF add no such default.
    val properOptions: Map[String, Any] = if (!this.options.contains(QueryGenerator.LIMIT)) {
      this.options + (QueryGenerator.LIMIT -> 1000)
    } else {
      this.options
    }
    QueryGenerator().createQuery(properOptions) match {
      case None => Array()
      case Some(x) => this.client.search(x)
    }
  }

  def retrieve(): Option[DataFrame] = {
    if (this.options.isEmpty)
      return None
    val query = QueryGenerator().createQuery(this.options)
    logger.info(s"Retrieve from catalog with Query: ${if (query.isDefined) query else "None"}")
    query match {
      case None =>
        None
      case Some(x) =>
        // Use Atlas DSL search to find the data
        val uuids = this.client.search(x).map(_.guid)
        logger.info(s"Number of uuids searched with the query: ${uuids.length.toString}")
        if (uuids.isEmpty)
          return None
        // Pick the latest to load
        val latestUuid = uuids(0)
        this.client.load(latestUuid, this.sqlContext)
    }
  }

  def transformToInferDF(df: DataFrame): Option[DataFrame] = {
    if (this.options.isEmpty)
      return None
    QueryGenerator().createQuery(this.options) match {
      case None => None
      case Some(x) =>
        // Use Atlas DSL search to find the data
        val uuids = this.client.search(x).map(_.guid)
        if (uuids.isEmpty)
          return None
        // Pick the latest to load
        val latestUuid = uuids(0)
        // The matched guid must resolve to an instance; .get throws NoSuchElementException on
        // None.
        val instance: IOMInstance = this.client.getInstance(latestUuid).get
        // The stored schema is expected to be a JSON string, which json2schema parses with the
        // json4s DefaultFormats below.
        val dataFrameSchema = instance.get(DATA_FRAME_SCHEMA).asInstanceOf[String]
        implicit val formats = DefaultFormats
        Some(df.json2schema(dataFrameSchema, this.sqlContext))
    }
  }
}
