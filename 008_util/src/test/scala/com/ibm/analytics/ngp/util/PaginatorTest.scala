/*
 * Checks that Paginator returns inclusive, 1-based row ranges of a DataFrame as numbered text or
 * as JSON, across partition boundaries and past the last row.
 */
package com.ibm.analytics.ngp.util

import org.apache.spark.sql.types._
import org.apache.spark.sql.{Row, SparkSession}
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.Test
import spray.json._

class PaginatorTest {
  private val sc = SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]"))
  /**
   * The session is built on the shared context's configuration.
   */
  private val spark = SparkSession.builder.config(sc.getConf).getOrCreate()
  // ten rows in partitions of 3, 3 and 4
  private val df = spark.createDataFrame(sc.parallelize((1 to 10).map(i => Row(i, s"n$i", i * 0.5, i % 2 == 0)), 3),
    StructType(Seq(StructField("id", IntegerType), StructField("name", StringType),
      StructField("score", DoubleType), StructField("even", BooleanType))))

  @Test
  def pagesRunAcrossPartitions(): Unit = {
    // Each page starts with a header line numbered 0. Rows 2 to 8 span all three partitions and
    // carry their own position, which here equals the id.
    val pages = Paginator(df)
    assertEquals("0: [id,name,score,even]\n" + (2 to 8).map(i => s"$i: [$i,n$i,${i * 0.5},${i % 2 == 0}]\n").mkString,
      pages.getRows(2, 8))
    // A range past the end stops at row 10, and one starting after it gives only the header.
    assertEquals("0: [id,name,score,even]\n10: [10,n10,5.0,true]\n", pages.getRows(10, 12))
    assertEquals("0: [id,name,score,even]\n", pages.getRows(11, 12))
  }

  @Test
  def pagesAsJson(): Unit = {
    // Rows 3 and 4, both ends included, become objects with JSON numbers and booleans.
    val rows = Paginator(df).getRowsInJsonFormat(3, 4).parseJson
    assertEquals(JsArray(
      JsObject("id" -> JsNumber(3), "name" -> JsString("n3"), "score" -> JsNumber(1.5), "even" -> JsFalse),
      JsObject("id" -> JsNumber(4), "name" -> JsString("n4"), "score" -> JsNumber(2.0), "even" -> JsTrue)), rows)
    // dates and timestamps as strings
    val dated = spark.createDataFrame(sc.parallelize(Seq(Row(java.sql.Date.valueOf("2020-01-31"), java.sql.Timestamp.valueOf("2020-01-31 10:20:30")))),
      StructType(Seq(StructField("day", DateType), StructField("at", TimestampType))))
    // The timestamp keeps the trailing .0 of its Java text form.
    assertEquals(JsArray(JsObject("day" -> JsString("2020-01-31"), "at" -> JsString("2020-01-31 10:20:30.0"))),
      Paginator(dated).getRowsInJsonFormat(1, 1).parseJson)
    // quotes in text are escaped, and a nested struct ends without a comma
    val nested = spark.createDataFrame(sc.parallelize(Seq(Row("say \"hi\"", Row(1)))),
      StructType(Seq(StructField("text", StringType), StructField("inner", StructType(Seq(StructField("n", IntegerType)))))))
    assertEquals(JsArray(JsObject("text" -> JsString("say \"hi\""), "inner" -> JsObject("n" -> JsNumber(1)))),
      Paginator(nested).getRowsInJsonFormat(1, 1).parseJson)
  }
}
