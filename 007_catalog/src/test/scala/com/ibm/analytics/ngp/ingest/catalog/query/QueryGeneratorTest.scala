/*
 * Checks the exact query strings that the Gremlin generator and the DSL generator build from
 * option maps. Either generator yields None when no option selects entities.
 */
package com.ibm.analytics.ngp.ingest.catalog.query

import com.ibm.analytics.ngp.ingest.catalog.query.QueryGenerator._
import com.ibm.analytics.ngp.ingest.catalog.query.dsl.DSLQueryGenerator
import org.junit.Assert._
import org.junit.Test

/** The Gremlin and DSL queries built from each kind of option */
class QueryGeneratorTest {
  private def gremlin(options: (String, Any)*) = QueryGenerator().createQuery(options.toMap)
  private def dsl(options: (String, Any)*) = DSLQueryGenerator().createQuery(options.toMap)
  /**
   * Clause matching an entity whose trait names contain the name with the Ingest_ prefix.
   */
  private def trait_(name: String) =
    s"_().has('__traitNames', com.thinkaurelius.titan.core.attribute.Text.CONTAINS, 'Ingest_$name')"
  /**
   * Default tail: newest first by timestamp, keeping only index 0. A LIMIT of 5 turns it into
   * [0..4].
   */
  private val latest = ").sort{'__timestamp'}_().reverse()._()[0].toList()"

  @Test def tags(): Unit = {
    // Tags are split at commas, trimmed and OR-ed, and the quote in it's is escaped with a
    // backslash.
    assertEquals(Some(s"g.V().and( _().or( ${trait_("sales")} , ${trait_("it\\'s")} ) $latest"),
      gremlin(TAGS -> "sales, it's"))
    // Every DSL query here ends with ingestOperation save, though no INGEST_OPERATION option is
    // given.
    assertEquals(Some("Ingest_DataSource where  ( Ingest_DataSource isa `Ingest_a` or Ingest_DataSource isa `Ingest_b` )  " +
      "and ingestOperation=\"save\""), dsl(TAGS -> "a,b"))
  }

  @Test def users(): Unit = {
    // The double quote and the dollar sign are escaped inside the double-quoted user value.
    assertEquals(Some("g.V().and(_().has('OMSBase_OMObject.createdByUser', T.eq, \"a\\\"b\\$c\")" + latest),
      gremlin(CREATED_BY -> "a\"b$c"))
    assertEquals(Some("Ingest_DataSource where  ( Ingest_DataSource isa `Ingest_x` )  and modifiedByUser=\"bob\" " +
      "and ingestOperation=\"save\""), dsl(TAGS -> "x", MODIFIED_BY -> "bob"))
  }

  @Test def dateBoundsAsEpochMillis(): Unit = {
    // An ISO time becomes epoch milliseconds while a number string is used as it is. The DSL keeps
    // the ISO text.
    assertEquals(Some("g.V().and(_().has('OMSBase_OMObject.creationTimestamp', T.gte, 1577934245000) , " +
      "_().has('OMSBase_OMObject.modificationTimestamp', T.lte, 1577934245123)" + latest),
      gremlin(CREATED_AFTER -> "2020-01-02T03:04:05.000Z", UPDATED_BEFORE -> "1577934245123"))
    assertEquals(Some("Ingest_DataSource where creationTimestamp<=\"2020-01-02T03:04:05.000Z\" and ingestOperation=\"save\""),
      dsl(CREATED_BEFORE -> "2020-01-02T03:04:05.000Z"))
  }

  @Test def guidOperationAndLimit(): Unit = {
    assertEquals(Some("g.V().and(_().has('__guid', T.eq, \"g-1\"),_().or( " +
      "_().has('Ingest_BaseObject.ingestOperation', T.eq, 'save') , _().has('Ingest_BaseObject.ingestOperation', T.eq, 'load') ) " +
      ").sort{'__timestamp'}_().reverse()._()[0..4].toList()"),
      gremlin(GUID -> "g-1", INGEST_OPERATION -> "save,load", LIMIT -> 5))
  }

  @Test def noQueryWithoutAQueryItem(): Unit = {
    // LIMIT, an operation and unknown keys select nothing by themselves, and GUID alone gives no
    // DSL query.
    assertEquals(None, gremlin(LIMIT -> 3, INGEST_OPERATION -> "save", "unknown" -> "x"))
    assertEquals(None, dsl(GUID -> "g-1"))
  }
}
