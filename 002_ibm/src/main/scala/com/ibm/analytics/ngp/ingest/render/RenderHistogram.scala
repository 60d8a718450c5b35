/*
 * Does the same as the date-time renderer, but for numeric columns. It reads double bin edges and
 * counts from metadata keys that carry a suffix taken from the histogram name.
 */
package com.ibm.analytics.ngp.ingest.render

import com.ibm.analytics.ngp.ingest.discovery.utils.DataTypeUtils
import com.ibm.analytics.ngp.ingest.profile.ProfileUtils._
import com.ibm.analytics.ngp.ingest.render.Render.HISTOGRAM
import org.apache.spark.sql.DataFrame

object RenderHistogram extends RenderAny {

  private val EMPTY = ""
  private val NAN_NAN = "NaN-NaN"

  def render(df: DataFrame, histogram: String): DataFrame = {
    // String diff is a per-character multiset difference, not prefix removal. Each character of
    // HISTOGRAM removes one matching occurrence from histogram, and whatever remains becomes the
    // key suffix.
    val suffix = histogram diff HISTOGRAM
    val columns: Array[String] = df.columns
    val data: Array[longValues] = columns.zipWithIndex.map {
      case (c, i) => {
        if (DataTypeUtils.isNumeric(df.schema(i).dataType)) {
          (try {
            val bins = df.schema(i).metadata.getDoubleArray(BINS + suffix)
            val values = df.schema(i).metadata.getLongArray(VALUES + suffix)
            toList(bins.zipWithIndex.map {
              case(x, j) =>
                if (j != bins.length - 1) {
                  // A lower edge of -Double.MaxValue is labelled NaN-NaN, whatever the upper edge
                  // is.
                  if (x == -Double.MaxValue) NAN_NAN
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
