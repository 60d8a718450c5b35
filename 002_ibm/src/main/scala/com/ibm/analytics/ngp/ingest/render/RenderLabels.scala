/*
 * Builds a DataFrame of label counts from schema metadata alone: each column that is neither
 * numeric nor date/time adds the rows the inherited toList makes from its stored labels, counts
 * and name, and these rows are gathered locally and then distributed.
 */
package com.ibm.analytics.ngp.ingest.render

import com.ibm.analytics.ngp.ingest.discovery.utils.DataTypeUtils
import com.ibm.analytics.ngp.ingest.profile.ProfileUtils
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.DataType

object RenderLabels extends RenderAny {
  def isCategorical(t: DataType) : Boolean = {
    !DataTypeUtils.isNumeric(t) && !DataTypeUtils.isDateTime(t)
  }

  def render(df: DataFrame): DataFrame = {
    val columns = df.columns
    val data = columns.zipWithIndex.map{c =>
      if (isCategorical(df.schema(c._2).dataType)) {
        (try {
          val labels = df.schema(c._2).metadata.getStringArray(ProfileUtils.LABELS)
          val values = df.schema(c._2).metadata.getLongArray(ProfileUtils.VALUES)
          toList(labels, values, c._1)
        } catch {
          // A column missing either metadata key adds no rows instead of failing the whole render.
          case _: java.util.NoSuchElementException => Nil
        }).toList
      } else Nil
    }.flatten
    import df.sqlContext.implicits._
    df.sqlContext.sparkContext.parallelize(data, 4).toDF
  }
}
