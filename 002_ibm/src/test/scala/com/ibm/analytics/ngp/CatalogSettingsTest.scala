/*
 * Checks that the SAVE_METADATA option chooses which catalog context the SQLContext converts to,
 * and that json2schema gives a reloaded frame of strings the types of a stored schema, leaving
 * null where a value does not convert.
 */
package com.ibm.analytics.ngp

import com.ibm.analytics.ngp.ingest.IngestJobsTest.sqlContext
import com.ibm.analytics.ngp.ingest.catalog.{AtlasCatalogContext, NullCatalogContext}
import com.ibm.analytics.ngp.ingest.catalog.CatalogImplicits._
import com.ibm.analytics.ngp.ingest.infer.InferTypes
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.{IntegerType, MetadataBuilder, StructField, StructType}
import org.junit.Assert._
import org.junit.Test

/** The catalog settings, and the processor that gives a reloaded frame its catalogued types */
class CatalogSettingsTest {

  @Test
  def saveMetadataChoosesTheCatalog(): Unit = {
    // Clearing the system property in finally keeps the setting from leaking into other tests that
    // run in the same JVM.
    try {
      AnalyticsConfig.setOptions(Map("SAVE_METADATA" -> "TRUE", "OTHER" -> "x"))
      assertEquals(AtlasCatalogContext(), sqlContext.sqlContext2catalogContext())
      // an invalid value leaves the setting as it was
      AnalyticsConfig.setOption("SAVE_METADATA", "yes")
      assertEquals(AtlasCatalogContext(), sqlContext.sqlContext2catalogContext())
      AnalyticsConfig.setOption("SAVE_METADATA", "False")
      assertEquals(NullCatalogContext(), sqlContext.sqlContext2catalogContext())
    } finally System.clearProperty("SAVE_METADATA")
  }

  @Test
  def reloadedStringsTakeTheStoredTypes(): Unit = {
    import sqlContext.implicits._
    val reloaded = Seq(("1", "a"), ("x", "b"), ("300", "c")).toDF("id", "name")
    val stored = StructType(Seq(
      StructField("id", IntegerType, metadata = new MetadataBuilder().putString(InferTypes.TYPE, "Integer").build()),
      StructField("name", reloaded.schema("name").dataType)))
    // The stored schema is wrapped as {"schema": ...}; "1" and "300" convert to integers, while
    // "x" does not fit Integer and the test expects null in its place.
    val df = reloaded.json2schema("{\"schema\":" + stored.json + "}", sqlContext)
    assertEquals(stored, df.schema)
    assertEquals(Seq(Row(1, "a"), Row(null, "b"), Row(300, "c")), df.collect().toSeq)
  }
}
