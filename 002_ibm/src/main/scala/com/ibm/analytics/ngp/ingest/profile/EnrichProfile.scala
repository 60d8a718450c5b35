/*
 * Collects profiling options for one DataFrame in the options map inherited from Enrich, then runs
 * Profile with them. Each setter checks its value, stores it under a ProfileUtils key through add
 * and returns this, so setters chain before profile(). profile() passes the collected options on
 * as an immutable Map.
 */
package com.ibm.analytics.ngp.ingest.profile

import com.ibm.analytics.ngp.ingest.enrich.Enrich
import com.ibm.analytics.ngp.ingest.profile.ProfileUtils._
import org.apache.spark.sql.DataFrame

/**
 * Extension of [[Enrich]] for profiling
 * @param df [[DataFrame]] to be profiled
 */
class EnrichProfile(df: DataFrame) extends Enrich {

  /**
   * A zero or negative count throws before anything is stored, so a failed call leaves the options
   * as they were.
   */
  def setBins(no_bins: Int): EnrichProfile = {
    if(no_bins <=0) throw new IllegalArgumentException("Bins must be greater than 0")
    this.add(NUMBER_OF_BINS, no_bins)
    this
  }

  def setBins2(no_bins: Int): EnrichProfile = {
    if(no_bins <=0) throw new IllegalArgumentException("Bins must be greater than 0")
    this.add(NUMBER_OF_BINS2, no_bins)
    this
  }

  def setCategoryCount(categoryCount: Int): EnrichProfile = {
    if(categoryCount <=0) throw new IllegalArgumentException("Category count must be greater than 0")
    this.add(NUMBER_OF_CATEGORIES, categoryCount)
    this
  }

  /**
   * Call [[Profile]] with the options specified
   * @return enriched [[DataFrame]]
   */
  def profile(): DataFrame = Profile.profile(this.df, getOptionsMap.toMap)
}
