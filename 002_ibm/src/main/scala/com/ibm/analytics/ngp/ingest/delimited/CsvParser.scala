/*
 * Turns CSV text held in Spark RDDs into Rows, one Row per parsed record, so a single input string
 * can yield several Rows. Header extraction is disabled, so a first record is kept as data rather
 * than consumed as column names.
 */
package com.ibm.analytics.ngp.ingest.delimited

import java.io.StringReader

import com.ibm.analytics.ngp.ingest.text.Parser
import com.univocity.parsers.csv.{ CsvParser => UnivocityCsvParser, CsvParserSettings }

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Row

import scala.collection.JavaConversions.asScalaBuffer

case class CsvParser(params: Map[String, String]) extends Parser {

  lazy val settings = {
    val _settings = new CsvParserSettings()
    _settings.setHeaderExtractionEnabled(false)
    _settings
  }

  /**
   * Built on first use and then shared by every parseLine call on this instance.
   */
  lazy val parser = new UnivocityCsvParser(settings)

  def getRowV(rdd: RDD[String]): RDD[Row] = {
    rdd.flatMap { line => parseLine(line).map { f => Row.fromSeq(f) } }
  }

  // The key becomes the first column of every row parsed from its value
  def getRowKV(rdd: RDD[(String, String)]): RDD[Row] = {
    rdd.flatMap { case (k, v) => parseLine(v).map { f => Row.fromSeq(Seq(k) ++ f) } }
  }

  def parseLine(line: String): List[Array[String]] = {
    // parseAll reads the whole string, so multiple records within one value each become a separate
    // array.
    parser.parseAll(new StringReader(line)).toList
  }
}
