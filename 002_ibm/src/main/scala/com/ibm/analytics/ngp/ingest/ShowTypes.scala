/*
 * Registers one temp table per DataFrame column from the discovered data types and percentages
 * stored in that column's schema metadata. It returns a prompt listing those tables for the user
 * to query. Table names share a stem built from the first and last column names, followed by the
 * column index.
 */
package com.ibm.analytics.ngp.ingest

import com.ibm.analytics.ngp.ingest.discovery.DiscoveryUtils
import org.apache.spark.sql.DataFrame

object ShowTypes extends ShowAny {
  def showDiscoveredTypes(dfInput: DataFrame): String = {
    val colNames = dfInput.columns;
    // With columns id, a and total, the stem is id_to_total_cols, so column 2's table is
    // typesDiscovery_id_to_total_cols2.
    val strDf = dfInput.columns(0) + "_to_" + dfInput.columns(colNames.length - 1) + "_cols"

    val toPrintDesc : String = "Select from the below set of sqls and execute it in jupyter section to see the discovered data types"
    var toPrintTypes : String = "\nselect * from typesDiscovery_"+strDf+"{Column index suffix: "
    var strTypeDistrib : String = ""
    import dfInput.sqlContext.implicits._
    // one temp table per column holding its discovered type percentages
    (0 to colNames.length - 1).foreach { j =>
      // A failure for one column is printed and skipped, leaving that column without a table or
      // list entry.
      try {
        val types = dfInput.schema(j).metadata.getStringArray(DiscoveryUtils.DISCOVERED_DATA_TYPES);
        val percentages = dfInput.schema(j).metadata.getDoubleArray(DiscoveryUtils.DISCOVERED_DATA_TYPE_PERCENTAGES);
        val resV = buildSeqFromArrDouble(types, percentages)
        val rdd = dfInput.sqlContext.sparkContext.parallelize(resV, 4)
        val dV = rdd.toDF()
        dV.registerTempTable("typesDiscovery_" + strDf + "" + j)

        // Entries are joined by pipes, e.g. 0(id)|1(a)|2(total).
        strTypeDistrib += j + (if (j == colNames.length - 1) "(" + colNames(j) + ")" else "(" + colNames(j) + ")" + "|")

      } catch {
        case e: Exception => {
          if (debug) {
            println("col:" + j)
          }
          println("Exception:" + e.getMessage)
        }
      }
    }
    val outputStr : StringBuffer = new StringBuffer()
    outputStr.append(toPrintDesc)
    // If no column succeeded, only the description is returned.
    if (strTypeDistrib != "") {
       toPrintTypes += strTypeDistrib + "}"
       outputStr.append(toPrintTypes)
    }
    outputStr.toString
  }
}
