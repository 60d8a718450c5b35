/*
 * Wraps a RegexParser built from the same params and hands row conversion to it. The schema is
 * built only from the comma-separated "columns" parameter.
 */
package com.ibm.analytics.ngp.ingest.regex

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.{StringType, StructField, StructType}

class RegexRDDProducer(params: Map[String, String]){

  val parser = RegexParser(params)

  def getRowV(rdd: RDD[String]): RDD[Row] = {
    parser.getRowV(rdd)
  }

  def getRowKV(rdd: RDD[(String, String)]): RDD[Row] = {
    parser.getRowKV(rdd)
  }

  def infer(rdd: RDD[String]): StructType = {
    val columns = params("columns").split(",")
    val count = columns.size
    // Each name becomes a nullable string field in listed order, so "a,b" gives fields a and b.
    val fields: IndexedSeq[StructField] = for {i <- 0 until count} yield {
      StructField(columns(i), StringType, true)
    }
    StructType(fields)
  }
}

object RegexRDDProducer{
  def apply(params: Map[String, String]): RegexRDDProducer = {
    new RegexRDDProducer(params)
  }
}
