/*
 * Turns text into Spark rows by matching each line against the regex given under "regex" in
 * params, with one string per capture group. parseLine splits its input on newlines and parses
 * each piece into one array. Pieces that do not match yield an array of nulls, sized by the
 * comma-separated "columns" list. getRowV wraps each array in a Row, and getRowKV puts the key in
 * front first.
 */
package com.ibm.analytics.ngp.ingest.regex

import com.ibm.analytics.ngp.ingest.text.Parser
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Row

import scala.annotation.tailrec
import scala.util.matching.Regex

case class RegexParser(params: Map[String, String]) extends Parser {

  val regex: Regex = params("regex").r
  val columns: String = params("columns")
  val n: Int = columns.split(",").length

  /**
   * A single instance is returned for every non-matching line, and its elements stay null.
   */
  val empty: Array[String] = new Array[String](n)

  def getRowV(rdd: RDD[String]): RDD[Row] = {
    rdd.flatMap(line => {
      parseLine(line).map(f => {
        Row.fromSeq(f)
      })
    })
  }

  def getRowKV(rdd: RDD[(String, String)]): RDD[Row] = {
    rdd.flatMap {
      case (k, v) =>
        parseLine(v).map(f => {
          // The key becomes the first field, so each row is one field longer than the regex
          // groups.
          Row.fromSeq(Seq(k) ++ f)
        })
    }
  }

  /**
    * Returned arrays are the same as the number of columns in the original schema.
    *
    * @return an array of string arrays
    */
  override def parseLine(line: String): List[Array[String]] = {
    val lines = line.split("\n")

    @tailrec
    def process(lines: Array[String], acc: List[Array[String]]): List[Array[String]] = {
      if (lines.isEmpty)
        acc
      else {
        process(lines.tail, parse(lines.head) :: acc)
      }
    }

    // Prepending builds the list backwards, so reversing restores input order; for example, "a
    // 1\nb 2" gives two arrays in that order.
    process(lines, List[Array[String]]()).reverse
  }

  private def parse(line: String): Array[String] = {
    line match {
      // The whole line must match. With "(\w+) (\d+)", the line "a 1" gives Array("a","1").
      case regex(g@_*) => g.toArray
      case _ => empty
    }
  }

}
