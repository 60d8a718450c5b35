/*
 * Calls DescriptivesProfiler directly on six rows of an integer, a date and a string column, and
 * compares the metadata it writes per column with values worked out by hand. Numeric columns get
 * statistics and two histograms, dates get two sets of day edges with counts, and strings get
 * counts, top labels and their shares. ProfileJobTest reuses the companion object's frame, context
 * and options.
 */
package com.ibm.analytics.ngp.ingest.profile.descriptives

import java.sql.Date

import com.ibm.analytics.ngp.ingest.EnrichOptions
import com.ibm.analytics.ngp.ingest.profile.ProfileUtils._
import org.apache.spark.sql.types._
import org.apache.spark.sql.{DataFrame, Row, SQLContext}
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.Test

object DescriptivesProfilerTest {
  /**
   * getOrCreate reuses a running context, so every test in the JVM shares one local context.
   */
  lazy val sqlContext: SQLContext = SQLContext.getOrCreate(
    SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")))

  // amount: 1, 2, 2, 4, 6 and one missing; day: no missing; color: red 3, blue 1, green 1, one missing
  lazy val frame: DataFrame = sqlContext.createDataFrame(sqlContext.sparkContext.parallelize(Seq(
    Row(1, Date.valueOf("2020-01-01"), "red"),
    Row(2, Date.valueOf("2020-01-03"), "blue"),
    Row(2, Date.valueOf("2020-01-03"), "red"),
    Row(4, Date.valueOf("2020-01-05"), "green"),
    Row(6, Date.valueOf("2020-01-09"), "red"),
    Row(null, Date.valueOf("2020-01-09"), null)), 2),
    StructType(Seq(StructField("amount", IntegerType), StructField("day", DateType), StructField("color", StringType))))

  /**
   * Four and two bins for the two histograms, and three kept categories.
   */
  val options: Map[String, Any] = Map(NUMBER_OF_BINS -> 4, NUMBER_OF_BINS2 -> 2, NUMBER_OF_CATEGORIES -> 3)
}

/** The profile that the descriptives profiler writes into each column's metadata */
class DescriptivesProfilerTest {
  import DescriptivesProfilerTest._

  @Test
  def profilesNumericDateAndCategoricalColumns(): Unit = {
    val profiled = DescriptivesProfiler(frame, options)
    // Profiling only adds metadata; the rows come back unchanged.
    assertEquals(frame.collect().toSeq, profiled.collect().toSeq)

    // amount, by hand: n 5, mean 3, deviations -2 -1 -1 1 3 (squares sum 16, cubes 18, fourth powers 100),
    // variance 16/4, harmonic mean 5 / (1 + 1/2 + 1/2 + 1/4 + 1/6) = 60/29,
    // skewness 5/(4*3) * 18/2^3, kurtosis 5*6/(4*3*2) * 100/2^4 - 3*4^2/(3*2),
    // their standard errors sqrt(6*5*4/(3*6*8)) and sqrt(4*(5/6)*(5^2-1)/(2*10))
    val amount = profiled.schema("amount").metadata
    assertEquals(CONTINUOUS_STATISTICS.toSeq, amount.getStringArray(STATS_NAMES).toSeq)
    val stats = amount.getStringArray(STATS)
    assertEquals("5", stats(0))
    // Among these, 0.9375 is 5/12 times 18/8 and -0.1875 is 30/24 times 100/16 minus 8, following
    // the comment above.
    val expected = Seq(1.0, 6.0, 5.0, 3.0, 60.0 / 29, 4.0, 2.0, 2 / math.sqrt(5), 2.0 / 3,
      0.9375, math.sqrt(120.0 / 144), -0.1875, 2.0)
    expected.zip(stats.tail.map(_.toDouble)).foreach { case (e, a) => assertEquals(e, a, 1e-9) }
    // edges 1, 2.25, 3.5, 4.75, 6 after the missing count's label; the maximum falls in the last bin
    assertEquals(Seq(-Double.MaxValue, 1.0, 2.25, 3.5, 4.75, 6.0), amount.getDoubleArray(BINS).toSeq)
    // One missing; 1, 2 and 2 in the first bin; none in the second; 4 in the third; 6 in the last.
    assertEquals(Seq(1L, 3L, 0L, 1L, 1L), amount.getLongArray(VALUES).toSeq)
    assertEquals(Seq(-Double.MaxValue, 1.0, 3.5, 6.0), amount.getDoubleArray(BINS2).toSeq)
    // Two bins split at 3.5: 1, 2 and 2 below, 4 and 6 above, after the missing count.
    assertEquals(Seq(1L, 3L, 2L), amount.getLongArray(VALUES2).toSeq)

    val day = profiled.schema("day").metadata
    assertFalse(day.contains(STATS))
    // Edges step two days from the first date to the last; no day is null, so there is no missing
    // slot.
    assertEquals(Seq("2020-01-01", "2020-01-03", "2020-01-05", "2020-01-07", "2020-01-09"), day.getStringArray(BINS).toSeq)
    // One on 01-01, two on 01-03, one on 01-05 and two on 01-09 in the last range.
    assertEquals(Seq(1L, 2L, 1L, 2L), day.getLongArray(VALUES).toSeq)
    assertEquals(Seq("2020-01-01", "2020-01-05", "2020-01-09"), day.getStringArray(BINS2).toSeq)
    assertEquals(Seq(3L, 3L), day.getLongArray(VALUES2).toSeq)

    // the missing value is a category "" of its own; the three largest are kept, shares of all 6 rows
    val color = profiled.schema("color").metadata
    // The stats are the row count including the missing one, the value of NUMBER_OF_CATEGORIES,
    // and the most frequent label.
    assertEquals(Seq("count", NUMBER_OF_CATEGORIES, "mode"), color.getStringArray(STATS_NAMES).toSeq)
    assertEquals(Seq("6", "3", "red"), color.getStringArray(STATS).toSeq)
    assertEquals(Seq("red", "", "green"), color.getStringArray(LABELS).toSeq)
    assertEquals(Seq(3L, 1L, 1L), color.getLongArray(VALUES).toSeq)
    assertArrayEquals(Array(0.5, 1.0 / 6, 1.0 / 6), color.getDoubleArray(PERCENTAGES), 1e-12)
  }

  @Test
  def profilesOnlyTheChosenColumns(): Unit = {
    // Listing columns under EnrichOptions.COLUMNS limits profiling to them; the others keep empty
    // metadata.
    val profiled = DescriptivesProfiler(frame, options + (EnrichOptions.COLUMNS -> Array("color")))
    assertEquals(Seq("6", "3", "red"), profiled.schema("color").metadata.getStringArray(STATS).toSeq)
    assertEquals(Metadata.empty, profiled.schema("amount").metadata)
    assertEquals(Metadata.empty, profiled.schema("day").metadata)
  }
}
