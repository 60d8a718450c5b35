/*
 * Builds an in-memory test DataFrame with one row per integer from 0 to til inclusive and ten
 * nullable string columns, c1 to c10.
 */
package com.ibm.analytics.spark

import org.apache.spark.sql.{ DataFrame, Row, SQLContext }
import org.apache.spark.sql.types.{ StringType, StructField, StructType }

object Utils {

  def createDataFrame(sqlContext: SQLContext, til: Int): DataFrame = {
    // convert the collections to Rows
    val inMemoryData = for (value <- 0 to til) yield {
      // A value of 2 yields the strings 2 through 11, and a til of 2 gives three rows; a negative
      // til gives no rows.
      val rowValues = Array(value, value + 1, value + 2, value + 3, value + 4, value + 5, value + 6, value + 7, value + 8, value + 9).map(_.toString)
      Row.fromSeq(rowValues)
    }
    val inMemoryRDD = sqlContext.sparkContext.makeRDD(inMemoryData)
    val columnNames = List("c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8", "c9", "c10")
    val columnStruct = columnNames.map(colName => StructField(colName, StringType, nullable = true))
    val schema = StructType(columnStruct)

    val inMemoryDF = sqlContext.createDataFrame(inMemoryRDD, schema)
    inMemoryDF
  }
}
