/*
 * Wraps Python-implemented estimator, model, transformer and evaluator objects, reached through
 * the small traits at the end, as Spark ML pipeline stages. Each proxy takes its uid from the
 * wrapped object and forwards fit, transform, transformSchema or evaluate, converting the incoming
 * Dataset to a DataFrame first. EstimatorProxy.fit wraps the returned PythonModel in a ModelProxy,
 * so fitting a proxy estimator yields a proxy model. Only EstimatorProxy catches exceptions,
 * printing the stack trace and rethrowing.
 */
package com.ibm.analytics.pythonbinding

import com.ibm.analytics.ParamOps

import org.apache.spark.ml.param._
import org.apache.spark.ml._
import org.apache.spark.ml.evaluation.Evaluator

import org.apache.spark.sql._
import org.apache.spark.sql.types._

/**
  * [[EstimatorProxy]] is a proxy for wrapping [[PythonEstimator]], an estimator written in Python.
  * @param pythonEstimator python estimator
  */
class EstimatorProxy (pythonEstimator: PythonEstimator) extends Estimator[ModelProxy] with ParamOps {

  /**
   * The uid is fetched once, at construction, so a failing Python call makes construction itself
   * fail after the trace is printed.
   */
  override val uid: String = try {
    pythonEstimator.uid()
  } catch { case e: Exception =>
      e.printStackTrace(); throw e
  }

  def fit(dataFrame: Dataset[_]): ModelProxy = try {
    val pm = pythonEstimator.fit(dataFrame.toDF())
    new ModelProxy(pm)
  } catch { case e: Exception =>
      e.printStackTrace(); throw e
  }

  /**
   * The ParamMap goes to the Python estimator's own copy, and the result is wrapped; no Scala-side
   * params are set here.
   */
  override def copy(extra: ParamMap): Estimator[ModelProxy] = try {
    new EstimatorProxy(pythonEstimator.copy(extra))
  } catch { case e: Exception =>
      e.printStackTrace(); throw e
  }

  /**
   * The schema comes back unchanged, so no output columns are declared before fitting.
   */
  def transformSchema(schema: StructType): StructType = schema

}


class ModelProxy(pythonModel: PythonModel) extends Model[ModelProxy] with ParamOps {

  override val uid: String = pythonModel.uid

  def transform(dataFrame: Dataset[_]): DataFrame = pythonModel.transform(dataFrame.toDF())

  /**
   * The same pythonModel instance is reused; the extra params are applied only to the new Scala
   * proxy through setAllParams.
   */
  override def copy(extra: ParamMap): ModelProxy = new ModelProxy(pythonModel)
    .setAllParams(this.extractParamMap(extra))

  def transformSchema(schema: StructType): StructType = pythonModel.transformSchema(schema)

}

class TranformationProxy(pythonTransform: PythonTransformer) extends Transformer with ParamOps {

  override val uid: String = pythonTransform.uid

  def transform(dataFrame: Dataset[_]): DataFrame = pythonTransform.transform(dataFrame.toDF())

  override def copy(extra: ParamMap): Transformer = new TranformationProxy(pythonTransform)
    .setAllParams(this.extractParamMap(extra))

  def transformSchema(schema: StructType): StructType = pythonTransform.transformSchema(schema)

}

class EvaluatorProxy(pythonEvaluator: PythonEvaluator) extends Evaluator with ParamOps {

  override val uid: String = pythonEvaluator.uid

  override def copy(extra: ParamMap): Evaluator = new EvaluatorProxy(pythonEvaluator)
    .setAllParams(this.extractParamMap(extra))

  def evaluate(dataset: Dataset[_]): Double = pythonEvaluator.evaluate(dataset.toDF())
}


/**
 * These traits are the calls the proxies make on the Python objects.
 */
trait PythonEstimator {
  def uid(): String
  def fit(dataFrame: DataFrame): PythonModel
  def copy(paramMap: ParamMap): PythonEstimator
}

trait PythonEvaluator {
  def uid(): String
  def evaluate(dataset: DataFrame): Double
}

/**
 * A model adds no members to a transformer, so ModelProxy uses the same transform and
 * transformSchema calls.
 */
trait PythonModel extends PythonTransformer

trait PythonTransformer {
  def uid(): String
  def transform(dataFrame: DataFrame): DataFrame
  def transformSchema(schema: StructType): StructType
}
