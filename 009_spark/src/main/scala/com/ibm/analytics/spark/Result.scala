package com.ibm.analytics.spark

import org.apache.spark.ml.Transformer
import org.apache.spark.sql.DataFrame

/**
 *  A pipeline [[com.ibm.analytics.spark.Stage Stage]] can have [[com.ibm.analytics.spark.Result Result]]s of different natures:
 *  - a [[com.ibm.analytics.spark.ModelResult ModelResult]]: a pipeline's stage can return a Spark ML [[org.apache.spark.ml.Transformer Transformer]].
 *  - a [[com.ibm.analytics.spark.DataResult DataResult]]: a pipeline's stage can transform a [[org.apache.spark.sql.DataFrame DataFrame]].
 *  - an [[com.ibm.analytics.spark.ErrorResult ErrorResult]] if something wrong happened. For example the pipeline's stage was instantiined with
 *  the wrong parameters or was given the wrong input at runtime.
 */
trait Result extends Serializable {
  /**
   * Every result kind carries the name of the stage that produced it.
   */
  def stage: String
}

case class ModelResult(stage: String, transformer: Transformer) extends Result

case class DataResult(stage: String, data: DataFrame) extends Result

/**
 * A failure is returned as a value tied to its stage instead of being thrown, so callers can match
 * it alongside model and data results.
 */
case class ErrorResult(stage: String, error: Throwable) extends Result

case class IllegalStageException(msg: String) extends Exception(msg)
