/*
 * For each date-time column, reads the bin edges and counts stored in its schema metadata and
 * turns them into range labels. It passes these labels, the counts and the column name to toList,
 * then collects all rows into one DataFrame. Columns of other types, or without that metadata, add
 * no rows.
 */
package com.ibm.analytics.ngp.ingest.render

import com.ibm.analytics.ngp.ingest.discovery.utils.DataTypeUtils
import com.ibm.analytics.ngp.ingest.profile.ProfileUtils._
import org.apache.spark.sql.DataFrame

private[render] object RenderDateTime extends RenderAny {

  private val EMPTY = ""
  private val NA_NA = "N/A-N/A"
  private val NA = "N/A"

  def render(df: DataFrame): DataFrame = {
    val columns: Array[String] = df.columns
    val data: Array[longValues] = columns.zipWithIndex.map {
      case (c, i) => {
        if (DataTypeUtils.isDateTime(df.schema(i).dataType)) {
          (try {
            val bins = df.schema(i).metadata.getStringArray(BINS)
            val values = df.schema(i).metadata.getLongArray(VALUES)
            // n edges give n-1 labels: the edges a, b, c become a-b and b-c. The last edge maps to
            // EMPTY, which the filter then drops.
            toList(bins.zipWithIndex.map {
              case(x, j) =>
                if (j != bins.length - 1) {
                  if (x == NA) NA_NA
                  else s"$x-${bins(j + 1)}"
                } else EMPTY
            }.filter(_ != EMPTY), values, c)
          } catch {
            case _: java.util.NoSuchElementException => List() // column has no bins/values metadata
          }).toList
        } else List()
      }
    }.flatten

    import df.sqlContext.implicits._

    df.sqlContext.sparkContext.parallelize(data, 4).toDF()
  }
}
