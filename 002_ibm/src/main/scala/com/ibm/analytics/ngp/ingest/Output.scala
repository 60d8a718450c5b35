package com.ibm.analytics.ngp.ingest

import java.util.Date

import com.ibm.analytics.ngp.ingest.profile.ProfileUtils
import org.apache.spark.sql.types.StructField
import org.apache.spark.sql.DataFrame
import Extensions._
import org.apache.spark.sql.catalyst.expressions.GenericRowWithSchema

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

/**
  * Builds a Json preview (columns, types, top rows, count and metrics) of a DataFrame
  *
  * Json Output format is as follows:
  * {
  * "name": <filename>,
  * "columns": ["id", "name"],
  * "types": ["long", "string"],
  * "rows": [
  *  [1,2],
  *  [3,4]
  * ],
  * "count": 2,
  * "metrics": {
  *             "id": {
  *                 "max":2,
  *                 "min": 1
  *             },
  *            "name": {
  *                 "max":"John",
  *                 "min": "Anne"
  *                }
  *            }
  * }
  *
  */
private[ingest] object Output {

  def apply(original: DataFrame,
            parameters: Map[String, Any] = Map[String, Any]()): String = {

    val responseTemplate =
      """{
  "name": <filename>,
  "columns": [<columns>],
  "types": [<types>],
  "rows": [<rows>],
  "count": <count>,
  "metrics": <metrics>
}"""

    val COUNT_TEXT = "RAW COUNT="
    val JSON_BTEXT = "BEGIN-JSON"
    val JSON_ETEXT = "END-JSON"

    // Holds the JSON fragments for the template. extractMetrics must run before convertRowData
    // because it is the only step that fills "columns".
    val resultMap: mutable.Map[String, String] = mutable.Map[String, String]()

    // get number of rows
    resultMap.put("count", original.count().toString)

    // metrics
    extractMetrics(original.getProfileData(), resultMap)

    // get Data Types
    val dataTypes: String = original.schema.map(x => x.dataType.typeName).map(x => "\"" + x + "\"").mkString(",")
    resultMap.put("types", dataTypes)

    // get rows as string.
    // add quotes for date.
    resultMap.put("rows", convertRowData(original, resultMap.get("columns").get, dataTypes).toString)

    println(responseTemplate
      .replace("<filename>", "\"Sample Data\"")
      .replace("<columns>", resultMap.get("columns").get)
      .replace("<types>", resultMap.get("types").get) // todo pass original rather than string?
      .replace("<rows>", resultMap.get("rows").get)
      .replace("<count>", resultMap.get("count").get)
      .replace("<metrics>", resultMap.get("metrics").get))

    responseTemplate
      .replace("<filename>", "\"Sample Data\"")
      .replace("<columns>", resultMap.get("columns").get)
      .replace("<types>", resultMap.get("types").get)
      .replace("<rows>", resultMap.get("rows").get)
      .replace("<count>", resultMap.get("count").get)
      .replace("<metrics>", resultMap.get("metrics").get)

  }

  private def extractMetrics(metricsData: String,
                             resultMap: mutable.Map[String, String]): Unit = {
    val fieldsData = ArrayBuffer[String]()
    val fieldNames = ArrayBuffer[String]()
    // Each profile line is split at its first ':'. A line without ':' makes indexOf return -1 and
    // substring throw.
    val lines = metricsData.split("\n")
    lines.foreach(line => {
      // find first :
      val index = line.indexOf(":")
      val field = line.substring(0, index)
      // For example, the line id:{"max":2} becomes   "id":{"max":2}, which quotes the field name
      // and keeps the rest, colon included.
      fieldsData += "  \"" + field + "\"" + line.substring(index)
      fieldNames += "\"" + field + "\""
    })
    resultMap.put("metrics", "{\n  " + fieldsData.mkString(",") + "}")
    // Column names and their order come from the profile lines, not the schema, so row values
    // follow profile order.
    resultMap.put("columns", fieldNames.mkString(","))
  }

  private def convertRowData(original: DataFrame,
                             fieldNames: String,
                             dataTypes: String): String = {
    // we need to return an array ..
    //[[1,"name"],[2,"Anne"]]
    val fields = fieldNames.split("(?<=\"),(?=\")")
    val types = dataTypes.split(",") // we can get the type from the MD instead of from here ..
    val columns = original.columns
    // get top 20
    val rows = ArrayBuffer[String]()
    // Only the first 20 rows are rendered, while "count" covers the whole DataFrame.
    val top20 = original.rdd.take(20)
    top20.foreach(row => {
      val rowData = new StringBuilder()
      rowData ++= "["
      var first: Boolean = true
      fields.foreach(field => {
        if (first) {
          first = false
        } else {
          rowData ++= ","
        }
        // strip the surrounding quotes
        val colName: String = field.substring(1, field.length - 1)
        val colIdx: Int = columns.indexOf(colName)
        val v: Any = row.get(colIdx)
        rowData ++= getValue(v, original.schema(colName))

      })
      rowData ++= "]"
      rows += rowData.toString()
    })
    rows.mkString(",")
  }

  /**
   * Strings, nested rows and dates are quoted. Any other value is written bare as a JSON literal.
   */
  private def getValue(value: Any, f: StructField): String = {
    value match {
      // todo fix for all types...
      case x: String => "\"" + ProfileUtils.any2String(x) + "\""
      // todo perhpas we should use the org.apache.spark.sql.Row trait here instead of the specific structure
      case x: GenericRowWithSchema => "\"" + ProfileUtils.any2String(x) + "\""
      // A Date is passed as epoch milliseconds with its field, so formatting can depend on the
      // column.
      case x: Date => "\"" + ProfileUtils.date2String(x.getTime, f) + "\""
      case default => ProfileUtils.any2String(value)
    }
  }

}
