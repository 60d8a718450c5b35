/*
 * Builds a DataFrame of summary statistics from schema metadata: each numeric column pairs its
 * stored statistic names with values parsed from strings to doubles through the inherited toList,
 * and all other columns are skipped.
 */
package com.ibm.analytics.ngp.ingest.render

import com.ibm.analytics.ngp.ingest.discovery.utils.DataTypeUtils
import com.ibm.analytics.ngp.ingest.profile.ProfileUtils
import org.apache.spark.sql.DataFrame

object RenderStats extends RenderAny {
  /**
   * Sentinel text checked before parsing, so it becomes 0 rather than a parse error.
   */
  private val NULL = "null"

  def render(df: DataFrame): DataFrame = {
    val columns = df.columns
    val data = columns.zipWithIndex.map{c =>
      if (DataTypeUtils.isNumeric(df.schema(c._2).dataType)) {
        (try {
          val names = df.schema(c._2).metadata.getStringArray(ProfileUtils.STATS_NAMES)
          // missing or "null" statistics are rendered as 0
          val stats = df.schema(c._2).metadata.getStringArray(ProfileUtils.STATS).map(x => if (x != null && x != NULL) x.toDouble else 0)
          toList(names, stats, c._1)
        } catch {
          case _: java.util.NoSuchElementException => Nil
        }).toList
      } else Nil
    }.flatten
    import df.sqlContext.implicits._
    df.sqlContext.sparkContext.parallelize(data, 4).toDF
  }
}
