/*
 * Contract for serializable parsers that turn RDDs of lines or key-value pairs into Spark rows.
 */
package com.ibm.analytics.ngp.ingest.text

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Row

trait Parser extends Serializable {

  def getRowV(rdd: RDD[String]): RDD[Row]

  def getRowKV(rdd: RDD[(String, String)]): RDD[Row]

  def parseLine(line: String): List[Array[String]]

}
