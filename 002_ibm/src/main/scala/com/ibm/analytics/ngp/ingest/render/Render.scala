/*
 * Sends a DataFrame to one of six renderers, picked by a mode string, and returns that renderer's
 * DataFrame. RenderType holds the same six strings as enumeration values.
 */
package com.ibm.analytics.ngp.ingest.render

import org.apache.spark.sql.DataFrame

object RenderType extends Enumeration ()  {
  val STATS = Value(Render.STATS)
  val HISTOGRAM = Value(Render.HISTOGRAM)
  val HISTOGRAM2 = Value(Render.HISTOGRAM2)
  val DATETIME = Value(Render.DATETIME)
  val LABELS = Value(Render.LABELS)
  val TYPES = Value(Render.TYPES)
}

object Render {
  val TYPES = "types"
  val STATS = "stats"
  val HISTOGRAM = "histogram"
  val HISTOGRAM2 = "histogram2"
  val LABELS = "labels"
  val DATETIME = "datetime"

  def apply(df: DataFrame, mode: String) : DataFrame = {

    // Uppercase names here are stable identifiers, so each case tests mode for equality. Any other
    // string, including null, matches no case and throws a MatchError.
    mode match {
      case TYPES => RenderTypes.render(df)
      case STATS => RenderStats.render(df)
      case HISTOGRAM => RenderHistogram.render(df, HISTOGRAM)
      case HISTOGRAM2 => RenderHistogram.render(df, HISTOGRAM2)
      case LABELS => RenderLabels.render(df)
      case DATETIME => RenderDateTime.render(df)
    }
  }
}
