/*
 * Exercises the DataFrame extensions on a shared frame of six string columns: type inference and
 * the metadata it writes, conversion under a threshold, locale and formats, revealing the values
 * that do not fit, rendering types and profiles as chart frames, and JSON output. Each feature is
 * also called through ExtensionUtils or Enrich, and the tests expect the same result as from the
 * implicit form.
 */
package com.ibm.analytics.ngp.ingest

import java.sql.Date

import com.ibm.analytics.ngp.ingest.Extensions._
import com.ibm.analytics.ngp.ingest.discovery.DiscoveryUtils._
import com.ibm.analytics.ngp.ingest.discovery.reveal.{RevealMode, RevealType}
import com.ibm.analytics.ngp.ingest.enrich.Enrich
import com.ibm.analytics.ngp.ingest.infer.InferTypes
import com.ibm.analytics.ngp.ingest.render.RenderType
import org.apache.spark.sql.types._
import org.apache.spark.sql.{DataFrame, Row, SQLContext}
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.Test

object IngestJobsTest {
  /**
   * Reuses any SparkContext already running, local with two threads, so all tests share one
   * SQLContext.
   */
  lazy val sqlContext: SQLContext = SQLContext.getOrCreate(
    SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")))

  /** integers with one bad value, decimals, dates in two formats, booleans, strings */
  def frame: DataFrame = {
    import sqlContext.implicits._
    // Column int holds 1, 2, x and 400: two fit Byte, 400 needs Short and x fits only String,
    // which gives the 50/25/25 split asserted below.
    Seq(("1", "1.5", "2020-01-31", "12/31/2019", "true", "a"), ("2", "2.25", "2020-02-01", "01/15/2020", "false", "b"),
      ("x", "3", "2020-03-15", "02/28/2020", "TRUE", "c"), ("400", "4.75", "2020-04-01", "03/01/2020", "false", "d"))
      .toDF("int", "dec", "date", "date2", "bool", "str")
  }
}

/** Infer and convert types, reveal NA, render and JSON output */
class IngestJobsTest {
  import IngestJobsTest._

  private def inferred(df: DataFrame) = df.schema.map(_.metadata.getString(InferTypes.TYPE))

  @Test
  def inferAndConvertTypes(): Unit = {
    // date2 is inferred as Date although it uses MM/dd/yyyy, and "TRUE" still counts as a boolean.
    val df = frame.inferTypes()
    assertEquals(Seq("Short", "Float", "Date", "Date", "Boolean", "String"), inferred(df))
    val int = df.schema("int").metadata
    assertEquals(Map("Byte" -> 0.5, "Short" -> 0.25, "String" -> 0.25),
      int.getStringArray(DISCOVERED_DATA_TYPES).zip(int.getDoubleArray(DISCOVERED_DATA_TYPE_PERCENTAGES)).toMap)
    // 75 is the share of rows that the chosen Short type covers: 1, 2 and 400 out of four.
    assertEquals(75.0, int.getDouble(InferTypes.OCCURRENCE), 0.0)
    assertTrue(df.printInferredTypes().contains("date2:{"))
    assertTrue(df.showInferredTypes().endsWith("{Column index suffix: 0(int)|1(dec)|2(date)|3(date2)|4(bool)|5(str)}"))
    // The test also expects inference to leave a table under this name with three rows.
    assertEquals(3, sqlContext.table("typesDiscovery_int_to_str_cols0").count())

    val converted = frame.convertTypes()
    assertEquals(Seq(ShortType, FloatType, DateType, DateType, BooleanType, StringType), converted.schema.map(_.dataType))
    // Row 2 is the "x" row: its int is null because x does not convert to Short, and "3" in dec
    // becomes 3.0f.
    assertEquals(Row(null, 3.0f, Date.valueOf("2020-03-15"), Date.valueOf("2020-02-28"), true, "c"), converted.collect()(2))
    assertEquals(converted.collect().toSeq, ExtensionUtils.convertTypes(frame).collect().toSeq)
    assertEquals(converted.schema, new Enrich(frame).convert.schema)
    assertEquals(inferred(df), inferred(ExtensionUtils.inferTypes(frame)))
    assertEquals(inferred(df), inferred(new Enrich(frame).inferTypes))

    // the threshold decides the type: 75% of shorts is not enough at 80
    assertEquals(StringType, frame.enrichType.setThreshold(80).convertTypes().schema("int").dataType)
    // a given type and a dictionary of the allowed strings
    val options = new Enrich(frame)
      .option("inputFormats", Array(Map("column" -> "dec", "type" -> "double")))
      .option("dictionary", Array(Array(Array("str"), Array("a", "b"))))
      .option(EnrichOptions.EXTRACT_FIELDS, true).inferTypes
    // The given input format forces dec to Double instead of the inferred Float, and the
    // dictionary allows only a and b in str, so c and d become null.
    assertEquals(DoubleType, options.schema("dec").dataType)
    assertEquals(Seq("a", "b", null, null), options.select("str").collect().map(_.getString(0)).toSeq)
  }

  @Test
  def localeAndFormatsDecideTheValues(): Unit = {
    import sqlContext.implicits._
    // Under de_DE the point groups thousands and the comma marks decimals, so "1.234,5" reads as
    // 1234.5 and "2,25" as 2.25.
    val df = Seq(("1.234,5", "31.12.2019", "2019-12-31 23:59:58"), ("2,25", "15.01.2020", "2020-01-15 08:00:00")).toDF("amount", "day", "time")
    val converted = df.enrichType.setLocale("de_DE").setDateFormat("dd.MM.yyyy").setTimestampFormat("yyyy-MM-dd HH:mm:ss").convertTypes()
    assertEquals(Row(1234.5f, Date.valueOf("2019-12-31"), java.sql.Timestamp.valueOf("2019-12-31 23:59:58")), converted.collect()(0))
    // in English "1.234,5" is not a number
    assertEquals(StringType, df.convertTypes().schema("amount").dataType)
  }

  @Test
  def revealNAMarksTheValuesThatDoNotFit(): Unit = {
    // By default the column keeps its string type and its values unmarked but gains REVEALED_TYPE;
    // dec, whose values all fit, gets none. The first two quality shares match the values that do
    // and do not fit Short.
    val revealed = frame.revealNA()
    assertEquals(Seq("1", "2", "x", "400"), revealed.select("int").collect().map(_.getString(0)).toSeq)
    val int = revealed.schema("int").metadata
    assertEquals("Short", int.getString(REVEALED_TYPE))
    assertArrayEquals(Array(0.75, 0.25, 0.0), int.getDoubleArray(DISCOVERED_DATA_QUALITY), 0.0)
    assertFalse(revealed.schema("dec").metadata.contains(REVEALED_TYPE))

    // In ALL mode with these brackets only the one value that does not fit, x, is wrapped.
    val bracketed = frame.enrichType.setRevealBrackets(("[[", "]]")).setRevealMode(RevealMode.ALL).revealNA()
    assertEquals(Seq("1", "2", "[[x]]", "400"), bracketed.select("int").collect().map(_.getString(0)).toSeq)

    // STRUCT turns each value into a pair of the raw string and a flag that is true only for x;
    // the quality shares are the same as in the string form.
    val struct = frame.enrichType.setRevealType(RevealType.STRUCT).revealNA()
    assertEquals(StructField("int", StructType(Seq(StructField("value", StringType), StructField("revealed", BooleanType)))).dataType,
      struct.schema("int").dataType)
    assertEquals(Seq(Row("1", false), Row("2", false), Row("x", true), Row("400", false)),
      struct.select("int").collect().map(_.getStruct(0)).toSeq)
    assertArrayEquals(Array(0.75, 0.25, 0.0), struct.schema("int").metadata.getDoubleArray(DISCOVERED_DATA_QUALITY), 0.0)
    assertEquals(StringType, ExtensionUtils.revealNA(frame).schema("int").dataType)
  }

  @Test
  def renderTypesAndJsonOutput(): Unit = {
    val df = frame.inferTypes()
    // Render rows are read as (column, type, share); int's Short share is 0.25 because only 400
    // needs Short, and bool is all Boolean since "TRUE" counts.
    val types = df.render(RenderType.TYPES).collect().map(r => (r.getString(2), r.getString(0), r.getDouble(1))).toSet
    assertTrue(types.contains(("int", "Short", 0.25)) && types.contains(("bool", "Boolean", 1.0)))
    assertEquals(types.size, ExtensionUtils.render(df, "types").count())
    // no profile yet: the stats frame is empty
    assertEquals(0, ExtensionUtils.render(df, ExtensionUtils.getRenderTypeString("RenderType.STATS")).count())
    // The JSON lowercases the type names, writes dates as strings and writes null for the int that
    // did not convert.
    val json = frame.convertTypes().toJson
    assertTrue(json.contains("\"columns\": [\"int\",\"dec\",\"date\",\"date2\",\"bool\",\"str\"]"))
    assertTrue(json.contains("\"types\": [\"short\",\"float\",\"date\",\"date\",\"boolean\",\"string\"]"))
    assertTrue(json.contains("[null,3.0,\"2020-03-15\",\"2020-02-28\",true,\"c\"]"))
    assertTrue(json.contains("\"count\": 4"))
    assertEquals(json, ExtensionUtils.output(frame.convertTypes()))
  }

  @Test
  def renderProfileCharts(): Unit = {
    import com.ibm.analytics.ngp.ingest.profile.ProfileUtils._
    import sqlContext.implicits._
    // md builds column metadata from a function on a builder, so profile results can be attached
    // to columns without running profile.
    def md(f: MetadataBuilder => MetadataBuilder) = f(new MetadataBuilder()).build()
    val num = md(_.putDoubleArray(BINS, Array(-Double.MaxValue, 1, 2, 3)).putLongArray(VALUES, Array(1, 2, 3))
      .putDoubleArray(BINS2, Array(1, 3)).putLongArray(VALUES2, Array(6))
      .putStringArray(STATS_NAMES, Array("count", "kurtosis")).putStringArray(STATS, Array("6", "null")))
    val day = md(_.putStringArray(BINS, Array("N/A", "2020-01-01", "2020-02-01")).putLongArray(VALUES, Array(1, 5)))
    val labels = md(_.putStringArray(LABELS, Array("a", "b")).putLongArray(VALUES, Array(4, 2)))
    val df = Seq((1.0, Date.valueOf("2020-01-01"), "a")).toDF("n", "d", "s")
      .select($"n".as("n", num), $"d".as("d", day), $"s".as("s", labels))
    def rows(t: RenderType.Value) = df.render(t).collect().map(r => (r.get(0), r.get(1), r.get(2))).toSeq
    // the lowest edge marks the missing values; the last edge only closes the range before it
    assertEquals(Seq(("NaN-NaN", 1L, "n"), ("1.0-2.0", 2L, "n"), ("2.0-3.0", 3L, "n")), rows(RenderType.HISTOGRAM))
    assertEquals(Seq(("1.0-3.0", 6L, "n")), rows(RenderType.HISTOGRAM2))
    // A stat stored as the string "null" renders as 0.0, while "6" renders as 6.0.
    assertEquals(Seq(("count", 6.0, "n"), ("kurtosis", 0.0, "n")), rows(RenderType.STATS))
    assertEquals(Seq(("N/A-N/A", 1L, "d"), ("2020-01-01-2020-02-01", 5L, "d")), rows(RenderType.DATETIME))
    assertEquals(Seq(("a", 4L, "s"), ("b", 2L, "s")), rows(RenderType.LABELS))
  }
}
