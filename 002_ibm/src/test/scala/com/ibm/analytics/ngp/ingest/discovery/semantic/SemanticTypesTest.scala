/*
 * Runs Enrich with semantic types on a three-column text frame. convert turns each semantic column
 * into the struct of its class's rule set fields, while revealNA keeps strings and records the
 * types in metadata. A frame revealed this way carries its semantic types, so a later convert or
 * profile uses them with no option set.
 */
package com.ibm.analytics.ngp.ingest.discovery.semantic

import com.ibm.analytics.ngp.ingest.Enrich
import com.ibm.analytics.ngp.ingest.Extensions._
import com.ibm.analytics.ngp.ingest.discovery.DiscoveryUtils._
import com.ibm.analytics.ngp.ingest.discovery.reveal.RevealMode
import com.ibm.analytics.ngp.ingest.discovery.semantic.classification.SemanticClassifier
import com.ibm.analytics.ngp.ingest.infer.InferTypes
import org.apache.spark.sql.types.{ByteType, StringType}
import org.apache.spark.sql.{DataFrame, Row, SQLContext}
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.Test

/** Semantic types of a frame's columns through convert and revealNA */
class SemanticTypesTest {
  private lazy val sqlContext: SQLContext = SQLContext.getOrCreate(
    SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")))

  /** US addresses (one that is none), person names (one that is a number) and numbers */
  private def frame: DataFrame = {
    import sqlContext.implicits._
    // Each column has three values of one class and one that is not: an unparsable address, a
    // number among names, and x among small numbers.
    Seq(("12 Oak Street", "Anne Miller", "7"), ("400 Elm Ave Apt 2", "Robert Brown", "35"),
      ("nowhere", "Mary Jones", "12"), ("221 N Baker Street", "42", "x"))
      .toDF("address", "name", "number")
  }

  /**
   * Reads the type name stored under InferTypes.TYPE in each column's metadata.
   */
  private def types(df: DataFrame) = df.schema.map(_.metadata.getString(InferTypes.TYPE))

  private def column(df: DataFrame, c: String) = df.select(c).collect().map(_.get(0)).toSeq

  @Test
  def convertExtractsTheRuleSetFieldsIntoStructs(): Unit = {
    val converted = new Enrich(frame).option("semanticTypes", true).convert
    assertEquals(Seq("US Address", "Person Name", "Byte"), types(converted))
    assertEquals(Seq(SemanticClassifier.getStructType("US Address"), SemanticClassifier.getStructType("Person Name"), ByteType),
      converted.schema.map(_.dataType))
    val address = converted.schema("address").metadata
    assertEquals(Seq("US Address", "String"), address.getStringArray(DISCOVERED_DATA_TYPES).toSeq)
    // Three of the four addresses belong to the class, hence 75.
    assertEquals(75L, address.getLong(InferTypes.OCCURRENCE))
    // a value of another class gives no struct
    assertEquals(Seq(Row("12", "", "Oak", "Street", "", "", ""), Row("400", "", "Elm", "Ave", "", "Apt", "2"), null,
      Row("221", "N", "Baker", "Street", "", "", "")), column(converted, "address"))
    assertEquals(Seq(Row("", "Anne", "", "Miller", ""), Row("", "Robert", "", "Brown", ""), Row("", "Mary", "", "Jones", ""), null),
      column(converted, "name"))
    // All fitting numbers are below 128, so the column becomes ByteType and x becomes null.
    assertEquals(Seq(7, 35, 12, null), column(converted, "number").map(v => if (v == null) null else v.asInstanceOf[Byte].toInt))

    // a type given for a column still takes its fields from the values
    val given = new Enrich(frame).option("semanticTypes", true)
      .option("inputFormats", Array(Map("column" -> "name", "type" -> "Person Name"))).convert
    assertEquals(column(converted, "name"), column(given, "name"))
  }

  @Test
  def revealNARecordsTheSemanticTypes(): Unit = {
    // A plain frame carries no semantic types yet.
    assertFalse(SemanticTypeInferer.isSemanticDefined(frame))
    val revealed = new Enrich(frame).option("semanticTypes", true).revealNA
    assertEquals(Seq("US Address", "Person Name", "Byte"), types(revealed))
    assertEquals(Seq("US Address", "Person Name", "Byte"),
      revealed.schema.map(_.metadata.getMetadata(SemanticInputFormats.COLUMN_SPEC).getString(SemanticInputFormats.TYPE)))
    // Addresses: three valid, one invalid, none null.
    assertArrayEquals(Array(0.75, 0.25, 0.0), revealed.schema("address").metadata.getDoubleArray(DISCOVERED_DATA_QUALITY), 0.0)
    assertEquals(Seq(StringType, StringType, StringType), revealed.schema.map(_.dataType))
    // revealNA without brackets leaves the values as they were.
    assertEquals(column(frame, "address"), column(revealed, "address"))

    // the values that are not of the column's class, in brackets
    val bracketed = frame.enrichType.semanticType().setRevealBrackets(("[[", "]]")).setRevealMode(RevealMode.ALL).revealNA()
    assertEquals(Seq("12 Oak Street", "400 Elm Ave Apt 2", "[[nowhere]]", "221 N Baker Street"), column(bracketed, "address"))
    assertEquals(Seq("Anne Miller", "Robert Brown", "Mary Jones", "[[42]]"), column(bracketed, "name"))

    // a frame with semantic types is converted and profiled by them without asking
    assertTrue(SemanticTypeInferer.isSemanticDefined(revealed))
    val converted = new Enrich(revealed).convert
    assertEquals(SemanticClassifier.getStructType("US Address"), converted.schema("address").dataType)
    // profile needs no semanticTypes option either and still reports the semantic types.
    val profiled = new Enrich(revealed).profile
    assertEquals(Seq("US Address", "Person Name", "Byte"), types(profiled))
    assertEquals(Seq("4", "4"), profiled.schema("address").metadata.getStringArray("Stats").take(2).toSeq)
  }
}
