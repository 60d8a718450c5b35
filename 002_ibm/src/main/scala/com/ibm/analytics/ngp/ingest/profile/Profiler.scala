package com.ibm.analytics.ngp.ingest.profile

import org.apache.spark.sql._

/**
 * Interface for all profilers.
 *
 */
private[profile] trait Profiler {
  /**
   * Profile a data frame.
   * @param df The data frame
   * @param options The options
   * @return The profile
   */
  def profile(df: DataFrame, options: Map[String, Any]): DataFrame
}
