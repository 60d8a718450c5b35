/*
 * Tests ParameterProcessing, which rewrites connector keys of the form "type:<kind>.<key>" for the
 * provider. The prefix is removed, the kind goes under "type", and keys without a prefix pass
 * through. A plain "type" option is also accepted. A missing or conflicting type is refused, and
 * confidential values can be read masked.
 */
package com.ibm.spark.discover

import com.ibm.analytics.ngp.ingest.dataworks.{LocalFS, PostgreSQL, PostgreSQLCompose}
import org.junit.Assert._
import org.junit.Test

/** How connector options are routed to the connector provider */
class ParameterProcessingTest {
  private val pg = new PostgreSQL

  @Test
  def prefixedKeysLoseTheirPrefixAndNameTheType(): Unit = {
    // "header" has no connector prefix and passes through unchanged beside the rewritten keys.
    val in = Map(pg.HOST -> "127.0.0.1", pg.SOURCE_TABLE_NAME -> "t", "header" -> "true")
    val processing = new ParameterProcessing(in)
    assertTrue(processing.isDataworksConnector)
    assertEquals(Map("type" -> "postgresql", "connection.host" -> "127.0.0.1", "source.tablename" -> "t", "header" -> "true"),
      processing.getCompatibleParameters)

    val compose = new PostgreSQLCompose
    val composeKeys = Map(compose.HOST -> "h", compose.TARGET_WRITE_MODE -> "append", compose.TARGET_TABLE_NAME -> "t")
    assertEquals("postgresql-compose", new ParameterProcessing(composeKeys).getCompatibleParameters("type"))
    assertEquals("x", new ParameterProcessing(Map((new LocalFS).TARGET_NULL_VALUE -> "x")).getCompatibleParameters("target.nullvalue"))
  }

  @Test
  def plainTypeOptionAndUnsupportedKeys(): Unit = {
    // The values are trimmed before comparing, so this does not check whether the processing trims
    // " mysql " itself.
    val old = new ParameterProcessing(Map("type" -> " mysql ", "connection.host" -> "h"))
    assertTrue(old.isDataworksConnector)
    assertEquals(Map("type" -> "mysql", "connection.host" -> "h"), old.getCompatibleParameters.mapValues(_.trim))
    // A "type:mongodb." prefix does not mark a dataworks connector, and with no type found
    // getCompatibleParameters throws NoSuchElementException.
    val unsupported = new ParameterProcessing(Map("type:mongodb.connection.host" -> "h", "path" -> "/tmp/x"))
    assertFalse(unsupported.isDataworksConnector)
    try { unsupported.getCompatibleParameters; fail("no connector type") }
    catch { case _: NoSuchElementException => }
  }

  @Test
  def conflictingTypesAreRefused(): Unit = {
    // One case has two prefixed kinds, the other a prefixed kind beside a different plain "type".
    for (in <- Seq(Map(pg.HOST -> "h", "type:mysql.connection.host" -> "h"), Map(pg.HOST -> "h", "type" -> "db2"))) {
      try { new ParameterProcessing(in).getCompatibleParameters; fail(s"accepted $in") }
      catch { case e: IllegalArgumentException => assertTrue(e.getMessage.startsWith("Conflicting type: ")) }
    }
  }

  @Test
  def confidentialValuesAreMasked(): Unit = {
    val processing = new ParameterProcessing(Map(pg.PASSWORD -> "secret", pg.USERNAME -> "me"))
    // The six-character "secret" becomes ten asterisks, while the username is left readable.
    assertEquals("**********", processing.maskedOptions(pg.PASSWORD))
    assertEquals("me", processing.maskedOptions(pg.USERNAME))
  }
}
