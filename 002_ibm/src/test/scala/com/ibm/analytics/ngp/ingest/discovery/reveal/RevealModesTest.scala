/*
 * Runs RevealFormat over a small frame whose misfitting values already carry the MARKER prefix. It
 * checks how each spec option shows them and the quality shares written into column metadata. Each
 * spec is built from options under RevealSpec.REVEAL; string mode strips or brackets the marker,
 * and struct mode keeps the RevealStruct column.
 */
package com.ibm.analytics.ngp.ingest.discovery.reveal

import com.ibm.analytics.ngp.ingest.discovery.DiscoveryUtils.DISCOVERED_DATA_QUALITY
import com.ibm.analytics.ngp.ingest.discovery.PrimitiveUDF.MARKER
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.apache.spark.sql.{Row, SQLContext}
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.Test

/** Reveal as string (brackets, none, suppressed) or as struct, on values already marked as not fitting */
class RevealModesTest {
  private lazy val sqlContext: SQLContext = SQLContext.getOrCreate(
    SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")))

  /**
   * Four rows in two partitions: n has one marked value and one empty string, and s has one null.
   */
  private def marked = sqlContext.createDataFrame(
    sqlContext.sparkContext.parallelize(Seq(Row("1", "a"), Row(MARKER + "x", "b"), Row("", "c"), Row("4", null)), 2),
    StructType(Seq(StructField("n", StringType), StructField("s", StringType))))

  /**
   * Wraps the options under the REVEAL key; get expects the spec to parse.
   */
  private def spec(options: (String, Any)*) = RevealSpec(Map(RevealSpec.REVEAL -> options.toMap)).get

  private def values(df: org.apache.spark.sql.DataFrame) = df.select("n").collect().map(_.get(0)).toSeq

  @Test
  def revealAsString(): Unit = {
    val bracketed = RevealFormat(marked, spec(RevealSpec.BRACKETS -> "<>"))
    // a single string gives only the opening bracket
    assertEquals(Seq("1", "<>xnull", "", "4"), values(bracketed))
    assertEquals(Seq("1", "<x>", "", "4"), values(RevealFormat(marked, spec(RevealSpec.BRACKETS -> ("<", ">")))))
    assertEquals(Seq("1", "x", "", "4"), values(RevealFormat(marked, spec())))
    // suppressBrackets leaves the marker in place.
    assertEquals(Seq("1", MARKER + "x", "", "4"), values(RevealFormat(marked, spec("suppressBrackets" -> true))))
    // valid, invalid and null shares of each selected column
    assertArrayEquals(Array(0.5, 0.25, 0.25), bracketed.schema("n").metadata.getDoubleArray(DISCOVERED_DATA_QUALITY), 0.0)
    assertArrayEquals(Array(0.75, 0.0, 0.25), bracketed.schema("s").metadata.getDoubleArray(DISCOVERED_DATA_QUALITY), 0.0)
    val onlyN = RevealFormat(marked, spec("columns" -> Array("n")))
    // Only columns named in the spec get quality metadata.
    assertFalse(onlyN.schema("s").metadata.contains(DISCOVERED_DATA_QUALITY))
  }

  @Test
  def revealAsStructCountsTheFlaggedValues(): Unit = {
    val structs = sqlContext.createDataFrame(
      sqlContext.sparkContext.parallelize(Seq(Row(Row("1", false), "a"), Row(Row("x", true), "b"), Row(null, ""), Row(Row("4", false), "d")), 2),
      StructType(Seq(StructField("n", RevealFormat.RevealStruct), StructField("s", StringType))))
    // withRevealed takes column indexes; the struct column passes through with its type unchanged.
    val struct = RevealFormat(structs, spec(RevealSpec.TYPE -> "struct").withRevealed(Set(0)))
    assertEquals(RevealFormat.RevealStruct, struct.schema("n").dataType)
    assertEquals(Seq(Row("1", false), Row("x", true), null, Row("4", false)), values(struct))
    // The boolean field flags the invalid value: two unflagged, one flagged and one null row give
    // 0.5, 0.25, 0.25.
    assertArrayEquals(Array(0.5, 0.25, 0.25), struct.schema("n").metadata.getDoubleArray(DISCOVERED_DATA_QUALITY), 0.0)
    // s has no null, only an empty string, and it is counted as missing.
    assertArrayEquals(Array(0.75, 0.0, 0.25), struct.schema("s").metadata.getDoubleArray(DISCOVERED_DATA_QUALITY), 0.0)
  }
}
