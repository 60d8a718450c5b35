/*
 * Tests the delimited and regex line parsers, the three-way training split, InferTypesOp on string
 * columns, and the help text of Guide. Frames whose row order is asserted are built from a single
 * partition, so collect returns the rows in input order.
 */
package com.ibm.analytics.ngp.ingest

import com.ibm.analytics.ngp.ingest.delimited.DelimitedRDDProducer
import com.ibm.analytics.ngp.ingest.infer.{InferTypesOp, MetaDataUtils}
import com.ibm.analytics.ngp.ingest.regex.RegexRDDProducer
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Row, SQLContext}
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.Test

object ParsersAndSamplingTest {
  lazy val sqlContext: SQLContext = SQLContext.getOrCreate(
    SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")))
}

/** Line parsers, sampling split and InferTypesOp */
class ParsersAndSamplingTest {
  import ParsersAndSamplingTest._

  private val sc = sqlContext.sparkContext

  @Test
  def delimitedLinesBecomeRowsAndSchema(): Unit = {
    // The quoted field keeps its comma; with an empty option map the columns are named C0, C1 and
    // C2 and every value stays a string, and getRowKV puts the key, a file name, before the
    // fields.
    val lines = sc.parallelize(Seq("1,\"Smith, John\",3.5", "2,Anne,4"), 1)
    val producer = DelimitedRDDProducer(Map())
    val df = sqlContext.createDataFrame(producer.getRowV(lines), producer.infer(lines))
    assertEquals(Seq("C0", "C1", "C2"), df.columns.toSeq)
    assertEquals(Seq(Row("1", "Smith, John", "3.5"), Row("2", "Anne", "4")), df.collect().toSeq)
    assertEquals(Row("f.csv", "1", "Smith, John", "3.5"), producer.getRowKV(sc.parallelize(Seq("f.csv" -> lines.first()))).first())
  }

  @Test
  def regexLinesBecomeRowsAndUnmatchedLinesNulls(): Unit = {
    // A line that the regex does not match gives a row of nulls instead of being dropped, so rows
    // stay one for one with lines; the column names come from the columns option.
    val producer = new RegexRDDProducer(Map("regex" -> """(\w+)=(\d+)""", "columns" -> "key,value"))
    val lines = sc.parallelize(Seq("a=1", "no match", "b=22"), 1)
    val df = sqlContext.createDataFrame(producer.getRowV(lines), producer.infer(lines))
    assertEquals(Seq("key", "value"), df.columns.toSeq)
    assertEquals(Seq(Row("a", "1"), Row(null, null), Row("b", "22")), df.collect().toSeq)
  }

  @Test
  def trainingSplitKeepsEveryRowOnce(): Unit = {
    import sqlContext.implicits._
    val df = (1 to 200).toDF("id")
    // Collecting the three frames and sorting must give exactly 1 to 200, so no row is lost or
    // duplicated; given only two weights, the third frame is empty.
    val (train, test, validate) = Sampling.trainingSplit(df, 60, 20, 20)
    val ids = (train.collect() ++ test.collect() ++ validate.collect()).map(_.getInt(0)).sorted
    assertEquals((1 to 200).toSeq, ids.toSeq)
    assertTrue(train.count() > test.count())
    assertEquals(0, Sampling.trainingSplit(df, 80, 20)._3.count())
  }

  @Test
  def inferTypesOpTypesStringColumns(): Unit = {
    val schema = StructType(Seq("small", "big", "real", "flag", "text").map(StructField(_, StringType)))
    // small holds 1, 2, an empty value and null; big reaches 3000000000, beyond the Int range;
    // real holds 1.5, 2, x and 3, so 2 and 3 count as Byte, 1.5 as Double and x as String.
    val rows = Seq(Row("1", "100000", "1.5", "true", "a"), Row("2", "3000000000", "2", "false", "b"),
      Row("", "7", "x", "true", "c"), Row(null, "8", "3", "false", "d"))
    val df = InferTypesOp.infer(sqlContext.createDataFrame(sc.parallelize(rows, 2), schema), 1.0, Map())
    assertEquals(Seq(ByteType, LongType, StringType, BooleanType, StringType), df.schema.map(_.dataType))
    // empty values become null
    assertEquals(Seq(1.toByte, 2.toByte, null, null), df.select("small").collect().map(_.get(0)).toSeq)
    assertEquals("LongType", df.schema("big").metadata.getString(MetaDataUtils.TYPE))
    // the percentages of the types seen in the column
    val real = df.schema("real").metadata
    assertEquals(Map("ByteType" -> 50.0, "DoubleType" -> 25.0, "StringType" -> 25.0),
      real.getStringArray(MetaDataUtils.DISCOVERED_DATA_TYPES).zip(real.getDoubleArray(MetaDataUtils.DISCOVERED_DATA_TYPE_PERCENTAGES)).toMap)
    // kept types: values that don't fit become null and inference starts from the kept type
    val kept = InferTypesOp.infer(sqlContext.createDataFrame(sc.parallelize(rows, 1), schema), 1.0, Map("real" -> "DoubleType"))
    assertEquals(DoubleType, kept.schema("real").dataType)
    assertEquals(Seq(1.5, 2.0, null, 3.0), kept.select("real").collect().map(_.get(0)).toSeq)
    // numbers mixed with booleans stay text, and longs keep every digit
    val mixed = InferTypesOp.infer(sqlContext.createDataFrame(sc.parallelize(Seq(Row("1", "9007199254740993"), Row("true", "3"))),
      StructType(Seq(StructField("m", StringType), StructField("l", StringType)))), 1.0, Map())
    assertEquals(Seq(Row("1", 9007199254740993L), Row("true", 3L)), mixed.collect().toSeq)
  }

  @Test
  def guidePrintsHelpByTopic(): Unit = {
    val index = com.ibm.spark.guide.Guide.asString("scala", "guide")
    assertTrue(index.contains("inferTypes") && index.contains("revealNA") && index.contains("render"))
    assertTrue(com.ibm.spark.guide.Guide.asString("python", "render").contains("ExtensionUtils.render(df, \"types\")"))
    assertTrue(com.ibm.spark.guide.Guide.asString("scala", "nothing").startsWith("No guide for 'nothing'"))
    val out = new java.io.ByteArrayOutputStream()
    // Console.withOut captures what guide prints, so the test can look for the Scala example of
    // convertTypes in it.
    Console.withOut(out) { guide("convertTypes") }
    assertTrue(out.toString.contains("df.convertTypes()"))
  }
}
