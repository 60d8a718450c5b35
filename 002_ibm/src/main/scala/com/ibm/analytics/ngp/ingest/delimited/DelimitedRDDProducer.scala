package com.ibm.analytics.ngp.ingest.delimited

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.{StringType, StructField, StructType}

class DelimitedRDDProducer(params: Map[String, String])  {

  val parser = new CsvParser(params)

  def getRowV(rdd : RDD[String]) : RDD[Row] = parser.getRowV(rdd)
  def getRowKV(rdd : RDD[(String, String)]) : RDD[Row] = parser.getRowKV(rdd)

  // Column count comes from the first row; columns are named C0, C1, ... and typed as strings
  def infer(rdd : RDD[String]) : StructType = {
    // first throws on an empty RDD; later rows of other widths are not checked.
    val count = parser.getRowV(rdd).first.size
    // A three-field first row gives nullable C0, C1, C2.
    val fields = for (i <- 0 until count) yield StructField(s"C$i", StringType, true)
    StructType(fields)
  }
}

object DelimitedRDDProducer {
  def apply(params: Map[String, String]): DelimitedRDDProducer =  new DelimitedRDDProducer(params)
}
