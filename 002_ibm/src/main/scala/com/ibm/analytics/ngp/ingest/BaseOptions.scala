package com.ibm.analytics.ngp.ingest

import org.apache.spark.sql.DataFrame

/**
  * Defines the base traits and functions used for all data frame options
  */
private[ingest] trait BaseOptions {
  /**
   * Read only inside methods, never during trait initialisation, so implementers may define it
   * after construction.
   */
  protected val baseDf: DataFrame

  /**
    * @return The underlying [[DataFrame]]
    */
  def getDataFrame(): DataFrame = baseDf

  /**
    * Converts the current state of the underlying [[DataFrame]] into JSON for use by the
    * data ingest API endpoint.
    * @return The JSON representation of the data ingest data
    */
  def toJson(): String = {
    Output(baseDf)
  }
}
