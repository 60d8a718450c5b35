package com.ibm.analytics.ngp.ingest

import org.apache.log4j.Logger
import org.apache.spark.sql.DataFrame

/**
 * Helpers for splitting a dataframe into training, test and validation sets
 */
object Sampling {

  /**
   * Transient and lazy so the logger is not serialized with Spark closures.
   */
  @transient lazy private val logger = Logger.getLogger(getClass)

  /**
   * Perform the splitting of the input dataframe into training and test sets.
   * @param df The dataframe holding the labeled data
   * @param train This is the percentage of data that should be in the training set: takes values between [0-100].
   * @param test This is the percentage of data that should be in the test set: takes values between [0-100].
   * @param validate This is the percentage of data that should be in the validation set: takes values between [0-100].
   * @return the tuple (training dataset, test dataset, validation dataset)
   */
  def trainingSplit(df: DataFrame, train: Double, test: Double, validate: Double = 0.0) = {
    // Splits the input labeledData into train/test as specified
    logger.debug(s"Splitting the data in this ratio (train, test, validate): $train : $test : $validate")
    // Spark normalizes the weights, so 60 : 20 : 0 splits about 75% / 25% and the third set is
    // empty.
    val splits: Array[DataFrame] = df.randomSplit(Array(train / 100.0, test / 100.0, validate / 100.0))
    (splits(0), splits(1), splits(2))
  }
}
