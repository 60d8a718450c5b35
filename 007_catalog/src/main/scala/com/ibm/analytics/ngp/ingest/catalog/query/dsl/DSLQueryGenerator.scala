package com.ibm.analytics.ngp.ingest.catalog.query.dsl

import com.ibm.analytics.ngp.ingest.catalog.CatalogClient
import com.ibm.analytics.ngp.ingest.catalog.query.{QueryGenerator, QueryGeneratorSupport}

/**
 * The purpose of this class is to generate a catalog DSL query.
 */
private [dsl] class DSLQueryGenerator extends QueryGeneratorSupport {

  override def queryItems: Map[String, Product with Serializable with DSLQueryItem] = DSLQueryGenerator.QUERY_ITEMS

  /**
   * {@inheritdoc}
   */
  override def createQuery(options: Map[String, Any]) : Option[String] = {
    if (isValid(options)) {
      val sb = new StringBuilder
      // Every query starts "<package>_<DataSource> where ", and clauses are appended directly
      // after it.
      sb append s"${CatalogClient.omsPackage.getName}_" +
        s"${CatalogClient.MetaType.DataSource.toString} where "

      // add a tags clause
      val andAfterTags = addTagsClause(options, sb)

      // add all other clauses
      addMiscClause(options, sb, andAfterTags)

      // add operation clause
      addOperationClause(sb)

      // return query
      Some(sb.toString)
    } else {
      None
    }
  }

  private def addTagsClause(options: Map[String, Any], sb: StringBuilder) : Boolean = {
    val tags = getTags(options)
    if (tags.isEmpty) {
      false
    } else {
      sb append " ( "
      // For example, tags "a,b" give ( X isa `P_a` or X isa `P_b` ), where X and P are the prefixes
      // above. The trait name is quoted as one identifier, which holds no backquote.
      for ((value, index) <- tags.zipWithIndex) {
        if (index > 0) sb append " or "
        sb append s"${CatalogClient.omsPackage.getName}_" +
          s"${CatalogClient.MetaType.DataSource.toString} isa " +
          s"`${CatalogClient.omsPackage.getName}_${value.replace("`", "")}`"
      }
      sb append " ) "
      true
    }
  }

  private def addMiscClause(options: Map[String, Any],
                            sb: StringBuilder,
                            andAfterTags: Boolean) : Unit = {
    val misc = options.filter{case (key, value) => key != QueryGenerator.TAGS &&
      queryItems.contains(key)}
    if (!misc.isEmpty) {
      if (andAfterTags) {
        sb append " and "
      }
      // Clause order follows the options map's iteration order.
      for ((kv, index) <- misc.zipWithIndex) {
        if (index > 0) sb append " and "
        DSLQueryGenerator.QUERY_ITEMS(kv._1).create(sb, kv._2.toString)
      }
    }
  }

  private def addOperationClause(sb: StringBuilder) : Unit = {
    // The operation filter is fixed to "save" whatever the options hold.
    val sep = if (sb.toString.endsWith(" where ")) "" else " and "
    sb append sep + CatalogClient.INGEST_OPERATION + "=\"save\""
  }
}

object DSLQueryGenerator {
  /**
   * Tags are absent here because addTagsClause handles them separately.
   */
  private[dsl] val QUERY_ITEMS = Map(
    QueryGenerator.CREATED_BY -> DSLCreatedBy(),
    QueryGenerator.MODIFIED_BY -> DSLModifiedBy(),
    QueryGenerator.CREATED_BEFORE -> DSLCreatedBefore(),
    QueryGenerator.CREATED_AFTER -> DSLCreatedAfter(),
    QueryGenerator.UPDATED_BEFORE -> DSLUpdatedBefore(),
    QueryGenerator.UPDATED_AFTER -> DSLUpdatedAfter()
  )

  def apply() : QueryGenerator = new DSLQueryGenerator
}
