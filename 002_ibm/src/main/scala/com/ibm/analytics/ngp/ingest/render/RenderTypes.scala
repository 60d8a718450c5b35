/*
 * Builds a DataFrame of inferred type distributions: every column, whatever its type, adds rows
 * pairing its discovered type names with their percentage of occurrence, and columns without that
 * metadata add nothing.
 */
package com.ibm.analytics.ngp.ingest.render

import com.ibm.analytics.ngp.ingest.infer.MetaDataUtils
import org.apache.spark.sql.DataFrame

object RenderTypes extends RenderAny {
  def render(df: DataFrame): DataFrame = {
    val columns = df.columns
    val data = columns.zipWithIndex.flatMap{x =>
      (try {
        val types = df.schema(x._2).metadata.getStringArray(MetaDataUtils.DISCOVERED_DATA_TYPES)
        val occurrence = df.schema(x._2).metadata.getDoubleArray(MetaDataUtils.DISCOVERED_DATA_TYPE_PERCENTAGES)
        toList(types, occurrence, columns(x._2))
      } catch {
        case _: java.util.NoSuchElementException => Nil
      }).toList
    }
    import df.sqlContext.implicits._
    // Rows exist only as a driver-side collection, which is spread over a fixed four partitions.
    df.sqlContext.sparkContext.parallelize(data, 4).toDF
  }
}
