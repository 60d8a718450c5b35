/*
 * Turns the per-column metadata written by profiling into small DataFrames and registers each one
 * as a Spark temp table. It returns text listing sqlContext.sql calls that a notebook user can run
 * to view those tables. showValueDistribution picks a table kind by column type: numeric columns
 * get a stats table and a histogram table, date/time columns get a date-distribution table, and
 * all other columns get a label-count table. showTypeDistribution registers, for each column, the
 * share of values matching the inferred type against the remainder. Both name tables from the
 * first and last column names plus the column index.
 */
package com.ibm.analytics.ngp.ingest.profile

import com.ibm.analytics.ngp.ingest.infer.InferTypes
import com.ibm.analytics.ngp.ingest.{ShowAny, dfForDistribViz, dfForViz}
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types._

/**
  * An object to show the distribution profiling
  *
  */
private[ingest] object ShowProfile extends ShowAny {

  /**
    * Show the distribution of values (categorical and numeric) of the dataframe attributes via Spark SQL.
    * Return output dataframe info, users can query to print out the values via df.show()
    *
    * @param dfInput : dataframe after profiling
    * @return the sql statements for the registered temp tables
    */
  def showValueDistribution(dfInput: DataFrame): String = {

    import dfInput.sqlContext.implicits._

    val colNames = dfInput.columns
    // For columns a, b, c this gives "a_to_c_cols", so column 2's stats table is
    // stats_a_to_c_cols2. A DataFrame with no columns throws here, because columns(0) does not
    // exist.
    val strDf = dfInput.columns(0) + "_to_" + dfInput.columns(colNames.length - 1) + "_cols"

    var toPrintDesc = "Select from the below set of sqls and execute it in jupyter section to see the value distribution"
    var toPrintValue = ("\nsqlContext.sql(select * from valueDistrib_" + strDf + "{Column index suffix: ")
    var toPrintStats = ("\nsqlContext.sql(select * from stats_" + strDf + "{Column index suffix: ")
    var toPrintHisto = ("\nsqlContext.sql(select * from histogram_" + strDf + "{Column index suffix: ")

    var toPrintDate = ("\nsqlContext.sql(select * from dateDistrib_" + strDf + "{Column index suffix: ")

    var strInterimValue = ""
    var strInterimStats = ""
    var strInterimHisto = ""
    var strDateDistrib = ""

    // Each column is handled inside its own try, so a missing metadata key only skips that column.
    // A skipped column's index is not added to any of the suffix lists.
    for (j <- colNames.indices) {

      try {
        if (ProfileUtils.isNumeric(dfInput.schema(j).dataType)) {

          val statsNames = dfInput.schema(j).metadata.getStringArray("StatsNames")
          val statsStr = dfInput.schema(j).metadata.getStringArray("Stats")
          val stats = new Array[Double](statsStr.length)
          for (i <- 0 to statsStr.length - 1) {
            // Stats stored as null, or as the literal text "null", become 0.0, so every stat name
            // still has a row.
            if (statsStr(i) != null && !statsStr(i).equals("null"))
              stats(i) = statsStr(i).toDouble
            else
              stats(i) = 0.0

          }
          val res = buildSeqFromArrDouble(statsNames, stats)
          val d = dfInput.sqlContext.sparkContext.parallelize(res, 4).toDF()
          d.registerTempTable("stats_" + strDf + j)

          strInterimStats += (j + "(" + colNames(j) + ")")
          // The separator is added unless this is the last column overall. Since each list holds
          // only some columns, it can end with "|", which stripSuffix removes when the output is
          // built.
          if (j != colNames.length - 1) {
            strInterimStats += ("|")
          }

          val bins = dfInput.schema(j).metadata.getDoubleArray("Bins")
          val values = dfInput.schema(j).metadata.getLongArray("Values")
          // Labels have one fewer entry than bin edges, because each label pairs edge i with edge
          // i+1. For example, edges [0, 5, 10] become "0.0-5.0" and "5.0-10.0". No bin edges gives
          // a negative array size, which the catch below absorbs.
          val binsStr = new Array[String](bins.length - 1)


          for (i <- 0 to bins.length - 1) {
            if (i != bins.length - 1) {
              // A bin whose lower edge is -Double.MaxValue gets the fixed label "NaN-NaN" instead
              // of a numeric range.
              if (bins(i) == -Double.MaxValue) {
                binsStr(i) = "NaN-NaN"
              }
              else {
                binsStr(i) = bins(i) + "-" + bins(i + 1)
              }

            }
          }

          val resV = buildSeqFromArrLong(binsStr, values)
          val dV = dfInput.sqlContext.sparkContext.parallelize(resV, 4).toDF()
          dV.registerTempTable("histogram_" + strDf + j)

          strInterimHisto += (j + "(" + colNames(j) + ")")
          if (j != colNames.length - 1) {
            strInterimHisto += ("|")
          }
        }
        else if (ProfileUtils.isDateTime(dfInput.schema(j).dataType)) {

          val bins = dfInput.schema(j).metadata.getStringArray("Bins")
          val values = dfInput.schema(j).metadata.getLongArray("Values")
          // Same edge-pairing as the numeric histogram, but the edges are strings, and a bin
          // starting at "N/A" is labelled "N/A-N/A".
          val binsStr = new Array[String](bins.length - 1)
          for (i <- 0 to bins.length - 1) {
            if (i != bins.length - 1) {
              if (bins(i) == "N/A") {
                binsStr(i) = "N/A-N/A"
              }
              else {
                binsStr(i) = bins(i) + "-" + bins(i + 1)
              }
            }
          }

          val resV = buildSeqFromArrLong(binsStr, values)
          val dV = dfInput.sqlContext.sparkContext.parallelize(resV, 4).toDF()
          dV.registerTempTable("dateDistrib_" + strDf + j)
          strDateDistrib += (j + "(" + colNames(j) + ")")
          if (j != colNames.length - 1) {
            strDateDistrib += ("|")
          }
        }
        else {
          val labels = dfInput.schema(j).metadata.getStringArray("Labels")
          val values = dfInput.schema(j).metadata.getLongArray("Values")
          val res = buildSeqFromArrLong(labels, values)
          val d = dfInput.sqlContext.sparkContext.parallelize(res, 4).toDF()
          d.registerTempTable("valueDistrib_" + strDf + j)
          strInterimValue += (j + "(" + colNames(j) + ")")
          if (j != colNames.length - 1) {
            strInterimValue += ("|")
          }
        }
      } catch {
        // Only the column-index print depends on debug; the exception message is printed in every
        // case.
        case e: Exception => if (debug) println("col:" + j); println("Exception:" + e.getMessage)
      }
    } //end-for

    // The description line is always present; each of the four query lines is appended only when
    // at least one column produced that kind of table.
    val outputStr: StringBuffer = new StringBuffer
    outputStr.append(toPrintDesc)
    if (!(strInterimValue.equals(""))) {
      toPrintValue += strInterimValue.stripSuffix("|") + "}).show()"
      outputStr.append(toPrintValue)
    }
    if (!strInterimStats.equals("")) {
      toPrintStats += strInterimStats.stripSuffix("|") + "}).show()"
      outputStr.append(toPrintStats)
    }
    if (!strInterimHisto.equals("")) {
      toPrintHisto += strInterimHisto.stripSuffix("|") + "}).show()"
      outputStr.append(toPrintHisto)
    }
    if (!strDateDistrib.equals("")) {
      toPrintDate += strDateDistrib.stripSuffix("|") + "}).show()"
      outputStr.append(toPrintDate)
    }
    outputStr.toString()
  }

  /**
    * Show the inferred type of each attribute
    *
    * @param dfInput : dataframe after profiling
    * @return the sql statement for the registered temp tables
    */
  def showTypeDistribution(dfInput: DataFrame): String = {

    import dfInput.sqlContext.implicits._

    val colNames = dfInput.columns
    val strDf = dfInput.columns(0) + "_to_" + dfInput.columns(colNames.length - 1) + "_cols"

    var typ = ""
    for (j <- 0 to colNames.length - 1) {
      typ = ""
      try {
        // typ is reset for each column, so a value left over from the previous column cannot
        // suppress the fallback below.
        typ = dfInput.schema(j).metadata.getString(InferTypes.TYPE)
        val occ = dfInput.schema(j).metadata.getDouble(InferTypes.OCCURRENCE)
        // OCCURRENCE is treated as a percentage: an occurrence of 80 yields rows (typ, 80) and
        // ("String", 20).
        val remains = 100 - occ
        val dat = Seq(dfForViz(typ, occ), dfForViz("String", remains))
        val d = dfInput.sqlContext.sparkContext.parallelize(dat, 4).toDF()
        d.registerTempTable("typeDistrib_" + strDf + j)
      } catch {
        case e: Exception => if (debug) println("Exception:" + e.getMessage)
      }

      // no inferred type available: fall back to the schema's data type
      if (typ == NullType || typ == "") {
        // The fallback runs only when typ stayed empty. If TYPE was read but OCCURRENCE was
        // missing, typ is non-empty and no table is registered for that column.
        typ = dfInput.schema(j).dataType.toString
        val dat = Seq(dfForViz(typ, 100))
        val d = dfInput.sqlContext.sparkContext.parallelize(dat, 4).toDF()
        d.registerTempTable("typeDistrib_" + strDf + j)
        typ = ""
      }
    }

    var toPrint = "Select from the below set of sqls and execute it in jupyter section to see the type distribution"
    toPrint += ("\nsqlContext.sql(select * from typeDistrib_" + strDf + "{Column index suffix: ")

    var strInterim: String = ""

    // Every column index is listed, including columns whose table registration failed, so a listed
    // suffix may name no table.
    for (j <- 0 to colNames.length - 1) {
      val colName = colNames(j)
      strInterim += (j + "(" + colName + ")")
      if (j != colNames.length - 1) {
        strInterim += ("|")
      }
    }
    toPrint = toPrint + strInterim + "}).show()"

    toPrint

  }
}
