/*
 * Checks SemanticClassifier on single values and across a Spark frame. getType names a value's
 * data class or gives null, and isType accepts only class labels. getStructType lists a class's
 * rule set fields, and extract splits a value into them in that order. Classes without a rule set
 * get one field holding the whole value.
 */
package com.ibm.analytics.ngp.ingest.discovery.semantic.classification

import org.apache.spark.sql.{Row, SQLContext}
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.Test

/** Semantic classification of values and extraction of their rule set's fields */
class SemanticClassifierTest {

  @Test
  def valuesMatchTheirDataClass(): Unit = {
    val expected = Seq(
      "123 Main St" -> "US Address",
      "1600 Pennsylvania Ave NW, Washington, DC 20500" -> "US Address",
      "Springfield, IL 62704" -> "US Area",
      "Boston" -> "City",
      "John A. Smith" -> "Person Name",
      "Acme Corp" -> "Organization Name",
      "Mary" -> "US First Name",
      "Garcia" -> "US Last Name",
      "jane.doe@example.com" -> "Email Address",
      "(555) 123-4567" -> "US Phone Number")
    // Comparing whole pairs makes a failure show every value next to the type it got.
    assertEquals(expected, expected.map { case (v, _) => v -> SemanticClassifier.getType(v) })
    expected.foreach { case (_, t) => assertTrue(t, SemanticClassifier.isType(t)) }
  }

  @Test
  def valuesOfNoDataClassHaveNoType(): Unit = {
    // Bare numbers, unknown words, a lower-case street with no number, the empty string and null
    // all give null.
    Seq("42", "3.14", "xyzzy", "main st", "", null).foreach(v => assertNull(v, SemanticClassifier.getType(v)))
    // types are the data classes' labels, not their ids
    Seq("USAddress", "STRING", "Nothing").foreach(t => assertFalse(t, SemanticClassifier.isType(t)))
  }

  @Test
  def mixedColumnsAreClassifiedValueByValue(): Unit = {
    val sqlContext = SQLContext.getOrCreate(
      SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")))
    val schema = StructType(Seq("address", "name", "number").map(StructField(_, StringType)))
    val rows = Seq(Row("12 Oak Street", "Anne Miller", "7"), Row("Seattle", "Robert Brown", "3.5"),
      Row("400 Elm Ave Apt 2", "Emily", "n/a"))
    val df = sqlContext.createDataFrame(sqlContext.sparkContext.parallelize(rows, 2), schema)
    // getType runs in Spark tasks on each cell; the per-row lists are then transposed into
    // per-column lists.
    val types = df.rdd.map(_.toSeq.map(v => SemanticClassifier.getType(v))).collect().toSeq.transpose
    // Types go value by value: a city sits among addresses and a lone first name among person
    // names, and no number form gets a type.
    assertEquals(Seq(Seq("US Address", "City", "US Address"), Seq("Person Name", "Person Name", "US First Name"),
      Seq(null, null, null)), types)
  }

  @Test
  def usAddressSplitsIntoTheRuleSetFields(): Unit = {
    assertEquals(Seq("HouseNumber", "StreetPrefixDirectional", "StreetName", "StreetSuffixType",
      "StreetSuffixDirectional", "UnitType", "UnitValue"), SemanticClassifier.getStructType("US Address").fieldNames.toSeq)
    // Fields absent from the value stay empty strings, so the field count stays seven.
    assertEquals(Seq("1600", "", "Pennsylvania", "Ave", "NW", "Apt", "4"),
      SemanticClassifier.extract("1600 Pennsylvania Ave NW Apt 4", "US Address").toSeq)
    // Text after the first comma, the city, state and zip, is left out of the address fields.
    assertEquals(Seq("221", "N", "Baker", "Street", "", "", ""),
      SemanticClassifier.extract("221 N Baker Street, Springfield, IL 62704", "US Address").toSeq)
    // The four-digit zip extension takes a field of its own.
    assertEquals(Seq("Springfield", "IL", "62704", "1234"),
      SemanticClassifier.extract("Springfield, IL 62704-1234", "US Area").toSeq)
    assertEquals(Seq("Boston", "", "", ""), SemanticClassifier.extract("Boston", "City").toSeq)
  }

  @Test
  def namesSplitIntoTheRuleSetFieldsAndOtherClassesStayWhole(): Unit = {
    assertEquals(Seq("Dr.", "John", "A.", "Smith", "Jr."), SemanticClassifier.extract("Dr. John A. Smith Jr.", "Person Name").toSeq)
    // A comma-separated surname-first form lands in the same slots as the usual order.
    assertEquals(Seq("", "John", "", "Smith", ""), SemanticClassifier.extract("Smith, John", "Person Name").toSeq)
    // An organization name fills only the fourth slot, the one a surname takes.
    assertEquals(Seq("", "", "", "Acme Corp", ""), SemanticClassifier.extract("Acme Corp", "Organization Name").toSeq)
    // the first and last name classes take one field of the name rule set
    assertEquals(Seq("Mary"), SemanticClassifier.extract("Mary", "US First Name").toSeq)
    assertEquals(Seq("Garcia"), SemanticClassifier.extract("Garcia", "US Last Name").toSeq)
    assertEquals(Seq("PrimaryName"), SemanticClassifier.getStructType("US Last Name").fieldNames.toSeq)
    // classes without a rule set give the whole value in one field named after the class
    assertEquals(Seq("Email Address"), SemanticClassifier.getStructType("Email Address").fieldNames.toSeq)
    assertEquals(Seq("jane.doe@example.com"), SemanticClassifier.extract("jane.doe@example.com", "Email Address").toSeq)
  }
}
