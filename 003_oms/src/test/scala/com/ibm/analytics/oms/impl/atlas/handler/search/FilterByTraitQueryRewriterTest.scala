/*
 * Checks that SourceTypeFinder finds the type a DSL query searches, and that
 * FilterByTraitQueryRewriter adds the trait filter to the query with {0} replaced by that type.
 * Each test first asks for the source type and then compares the rewritten text after runs of
 * whitespace are collapsed. A malformed query must make the rewriter throw AtlasDslParseException.
 */
package com.ibm.analytics.oms.impl.atlas.handler.search

import com.ibm.analytics.oms.impl.atlas.dsl.{AtlasDslParseException, DslParser}
import org.junit.Assert._
import org.junit.Test

/** The DSL grammar through the query shapes that the trait filter rewriter and SourceTypeFinder read. */
class FilterByTraitQueryRewriterTest {
  /**
   * Filter template: {0} takes the source type of the query, as the expected rewrites show where
   * it becomes shop_Table or shop_View.
   */
  private val filter = "{0} isa `AuthorizationPackage_a` or {0} isa `AuthorizationPackage_b`"

  /** The rewritten query, with its runs of spaces (the rewriter spaces every token) made single. */
  private def rewrite(query: String): String =
    // Collapsing whitespace and trimming makes the comparisons ignore spacing, so "name as n,
    // rows" comes back as "name as n , rows".
    new FilterByTraitQueryRewriter(query, filter).rewrite().replaceAll("\\s+", " ").trim

  /**
   * Parses the query with the DSL grammar and reads the source type from the parse tree, without
   * any rewriting.
   */
  private def sourceType(query: String): String = SourceTypeFinder.getSourceType(DslParser.createParser(query).query())

  @Test def filtersABareType(): Unit = {
    assertEquals("shop_Table", sourceType("shop_Table"))
    assertEquals("shop_Table where (shop_Table isa `AuthorizationPackage_a` or shop_Table isa `AuthorizationPackage_b`)",
      rewrite("shop_Table"))
  }

  @Test def addsTheFilterToAWhereClauseAndKeepsTheSelect(): Unit = {
    // The "from ... as t" form still yields the bare type name, without the alias.
    assertEquals("shop_Table", sourceType("from shop_Table as t where rows >= 10 and name = \"x\""))
    // The existing where condition is wrapped in parentheses before "and", so its own operators
    // cannot bind to the filter, and the select clause stays after it.
    assertEquals("shop_Table where (rows >= 10 and name = \"x\") and (shop_Table isa `AuthorizationPackage_a` or " +
      "shop_Table isa `AuthorizationPackage_b`) select name as n , rows",
      rewrite("shop_Table where rows >= 10 and name = \"x\" select name as n, rows"))
  }

  @Test def filtersATraitOrAttributeSource(): Unit = {
    assertEquals("shop_View", sourceType("shop_View isa shop_Sensitive"))
    assertEquals("shop_View", sourceType("shop_View has rows"))
    // A query with no where clause gets the filter joined with "and" directly after the isa
    // condition.
    assertEquals("shop_View isa shop_Sensitive and (shop_View isa `AuthorizationPackage_a` or " +
      "shop_View isa `AuthorizationPackage_b`)", rewrite("shop_View isa shop_Sensitive"))
  }

  @Test def filtersOnlyTheFirstOfSeveralQueries(): Unit = {
    assertEquals("shop_Table", sourceType("shop_Table where name = 'a', columns where name = \"id\""))
    // Only the first of the comma-separated queries gets the filter; the "columns" query is left
    // as written.
    assertEquals("shop_Table where (name = 'a') and (shop_Table isa `AuthorizationPackage_a` or " +
      "shop_Table isa `AuthorizationPackage_b`) , columns where name = \"id\"",
      rewrite("shop_Table where name = 'a', columns where name = \"id\""))
  }

  @Test def reportsASyntaxError(): Unit = {
    // Three malformed queries: a dangling where, an unclosed string and an empty query between
    // commas. Each must fail in parsing with the common message prefix.
    for (query <- Seq("shop_Table where", "shop_Table where name = \"x", "shop_Table, , columns")) {
      try {
        rewrite(query)
        fail("parsed " + query)
      } catch {
        case e: AtlasDslParseException => assertTrue(e.getMessage, e.getMessage.startsWith("There was an error parsing query. line-1"))
      }
    }
  }
}
