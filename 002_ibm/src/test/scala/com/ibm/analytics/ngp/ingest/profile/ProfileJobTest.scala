/*
 * Exercises the ways to profile a frame: the enrichProfile builder, the Extensions methods,
 * ExtensionUtils and Enrich. It also checks what reads a profile back: the metadata text, the
 * rendered tables and the SQL tables showProfile registers. The frame and options come from
 * DescriptivesProfilerTest. The last test profiles a frame read through the discover source
 * against a local catalog server and checks that the profile gets its own catalog entry.
 */
package com.ibm.analytics.ngp.ingest.profile

import java.io.ByteArrayOutputStream
import java.nio.file.Files

import com.ibm.analytics.ngp.AnalyticsConfig
import com.ibm.analytics.ngp.ingest.Extensions._
import com.ibm.analytics.ngp.ingest.catalog.Catalog
import com.ibm.analytics.ngp.ingest.catalog.CatalogClient.INGEST_OPERATION
import com.ibm.analytics.ngp.ingest.catalog.CatalogImplicits._
import com.ibm.analytics.ngp.ingest.catalog.query.QueryGenerator
import com.ibm.analytics.ngp.ingest.profile.ProfileUtils._
import com.ibm.analytics.ngp.ingest.profile.descriptives.DescriptivesProfilerTest.{frame, sqlContext}
import com.ibm.analytics.ngp.ingest.render.RenderType
import com.ibm.analytics.ngp.ingest.{Enrich, EnrichOptions, ExtensionUtils, IngestJobsTest}
import com.ibm.analytics.ngp.util.NotebookRequestParams
import org.apache.spark.sql.{DataFrame, Row}
import org.junit.Assert._
import org.junit.{After, Test}
import stubs.atlas.AtlasStandIn

/** The program's entry points: profile, print and show the profile, render it */
class ProfileJobTest {
  /**
   * Turns each row into a sequence of its values to compare with the expected Seqs.
   */
  private def rows(df: DataFrame) = df.collect().map(r => (0 until r.length).map(r.get)).toSeq

  /**
   * Clears the properties the catalog test sets, so later tests run without them.
   */
  @After def stop(): Unit = Seq("oms.atlas.url", "SAVE_METADATA").foreach(System.clearProperty)

  @Test
  def profilesShowsAndRenders(): Unit = {
    // the counts set on enrichProfile reach the profiler (its numbers are checked in DescriptivesProfilerTest)
    val profiled = frame.enrichProfile.setBins(4).setBins2(2).setCategoryCount(3).profile()
    // Bins 4 and 2 with 3 categories match DescriptivesProfilerTest.options, so the metadata must
    // equal the profiler's own output.
    assertEquals(descriptives.DescriptivesProfiler(frame, descriptives.DescriptivesProfilerTest.options).schema, profiled.schema)
    try { frame.enrichProfile.setBins(0); fail() } catch { case _: IllegalArgumentException => }

    // the other entry points profile with 20 and 50 bins and 6 categories
    val byDefault = frame.profile()
    assertEquals(byDefault.schema, ExtensionUtils.profile(frame).schema)
    assertEquals(byDefault.schema, new Enrich(frame).profile.schema)
    // Each count array has one entry more than the bin count, the first being the missing-value
    // count.
    assertEquals(Seq(21, 51), Seq(VALUES, VALUES2).map(byDefault.schema("amount").metadata.getLongArray(_).length))
    // With six categories allowed, all three colors and the empty missing label are kept.
    assertEquals(Seq("red", "", "green", "blue"), byDefault.schema("color").metadata.getStringArray(LABELS).toSeq)

    // The profile text is one line per column: name, colon, metadata JSON.
    val text = profiled.schema.map(f => s"${f.name}:${f.metadata.json}\n").mkString
    assertEquals(text, profiled.getProfileData())
    assertEquals(text, ExtensionUtils.printProfile(profiled))
    val out = new ByteArrayOutputStream
    // printProfile writes to Console.out, which withOut redirects into the buffer.
    Console.withOut(out)(profiled.printProfile())
    assertEquals(text, out.toString)

    val stats = profiled.render(RenderType.STATS)
    // The STATS table pairs each statistic name with its value and column name.
    assertEquals(CONTINUOUS_STATISTICS.zip(profiled.schema("amount").metadata.getStringArray(STATS))
      .map { case (n, v) => Seq(n, v.toDouble, "amount") }.toSeq, rows(stats))
    val histogram = profiled.render(RenderType.HISTOGRAM)
    // The missing-value count renders as range NaN-NaN, followed by one row per bin with its two
    // edges.
    assertEquals(Seq(Seq("NaN-NaN", 1L, "amount"), Seq("1.0-2.25", 3L, "amount"), Seq("2.25-3.5", 0L, "amount"),
      Seq("3.5-4.75", 1L, "amount"), Seq("4.75-6.0", 1L, "amount")), rows(histogram))
    assertEquals(Seq(Seq("NaN-NaN", 1L, "amount"), Seq("1.0-3.5", 3L, "amount"), Seq("3.5-6.0", 2L, "amount")),
      rows(profiled.render(RenderType.HISTOGRAM2)))
    val labels = profiled.render(RenderType.LABELS)
    // Only the three largest categories remain, as set by setCategoryCount(3).
    assertEquals(Seq(Seq("red", 3L, "color"), Seq("", 1L, "color"), Seq("green", 1L, "color")), rows(labels))
    val dates = profiled.render(RenderType.DATETIME)
    // Date rows span the first and last day of each range.
    assertEquals(Seq(Seq("2020-01-01-2020-01-03", 1L, "day"), Seq("2020-01-03-2020-01-05", 2L, "day"),
      Seq("2020-01-05-2020-01-07", 1L, "day"), Seq("2020-01-07-2020-01-09", 2L, "day")), rows(dates))
    assertEquals(rows(stats), rows(ExtensionUtils.render(profiled, "stats")))

    // showProfile registers one table of each kind per column, holding what render gives
    val shown = profiled.showProfile()
    // Table names join the first and last column names, followed by the column's index.
    assertTrue(shown.contains("select * from valueDistrib_amount_to_color_cols{Column index suffix: 2(color)}"))
    Seq("stats_amount_to_color_cols0" -> stats, "histogram_amount_to_color_cols0" -> histogram,
      "dateDistrib_amount_to_color_cols1" -> dates, "valueDistrib_amount_to_color_cols2" -> labels).foreach { case (table, df) =>
      // Registered tables hold the first two fields of the rendered rows: range or label, and
      // count.
      assertEquals(rows(df).map(_.take(2)), rows(sqlContext.table(table)))
    }
    assertEquals(Seq(Seq("DateType", 100.0)), rows(sqlContext.table("typeDistrib_amount_to_color_cols1")))
  }

  @Test
  def profilesTheInferredTypesOfTextColumns(): Unit = {
    val text = IngestJobsTest.frame
    // USE_INFERRED_TYPE profiles the values converted to their inferred types, while the returned
    // rows keep their strings.
    val profiled = new Enrich(text).option(EnrichOptions.USE_INFERRED_TYPE, true).profile
    // the rows and types stay; the profile is that of the converted values ("x" is no number)
    assertEquals(text.collect().toSeq, profiled.collect().toSeq)
    assertEquals(text.schema.map(_.dataType), profiled.schema.map(_.dataType))
    val int = profiled.schema("int").metadata
    assertEquals(Seq("3", "1.0", "400.0"), int.getStringArray(STATS).take(3).toSeq)
    assertEquals(Seq(1L, 2L), int.getLongArray(VALUES).take(2).toSeq)
    assertEquals(Seq("2", "false"), profiled.schema("bool").metadata.getStringArray(STATS).tail.toSeq)
  }

  @Test
  def profilingACatalogedFrameCatalogsTheProfile(): Unit = {
    val atlas = new AtlasStandIn
    atlas.start(0)
    try {
      // Points the catalog client at the local server; with SAVE_METADATA true, reading and
      // profiling write catalog entries.
      System.setProperty("oms.atlas.url", s"atlas:http://127.0.0.1:${atlas.getPort}")
      NotebookRequestParams.setBlueIdToken("token")
      NotebookRequestParams.setTenant("tenant")
      AnalyticsConfig.setOption("SAVE_METADATA", "true")
      val file = Files.createTempFile("profile", ".csv")
      Files.write(file, "id,name\n1,ann\n2,bob\n3,ann\n".getBytes)
      // The tags option is what the later search matches on.
      val read = sqlContext.read.format("com.ibm.spark.discover").option("header", "true").option("tags", "profiled")
        .load(file.toString)
      // dataFrame2uuid maps the frame to its catalog id; the read's id is the parent.
      val parent = read.dataFrame2uuid().head._2

      val profiled = read.profile()
      val uuids = profiled.dataFrame2uuid().map(_._2).toSet
      assertEquals(1, uuids.size)
      // The profile gets an id of its own, distinct from the parent's.
      assertNotEquals(parent, uuids.head)
      assertEquals(Seq("ann", "bob"), profiled.schema("name").metadata.getStringArray(LABELS).toSeq)
      val found = Catalog(sqlContext).option(QueryGenerator.TAGS, "profiled").option(QueryGenerator.INGEST_OPERATION, "profile").search()
      // The entry is named after the parent's id with (profiled), and its ingest operation is
      // profile.
      assertEquals(Seq((uuids.head, s"$parent (profiled)", "profile")),
        found.map(i => (i.guid, i.attributes("name"), i.attributes(INGEST_OPERATION))).toSeq)
    } finally atlas.stop()
  }
}
