/*
 * Wraps user-supplied DataFrame functions as Spark ML Transformers, storing each function as a
 * Param so it is carried by the usual copy mechanism. DataTransformer applies a one-argument
 * function and passes the schema through unchanged. Joiner applies a two-argument function and
 * stores a pair of transformers through MergeLike, which rejects the single-Dataset entry points.
 * The companion objects build an instance with its params already set.
 */
package com.ibm.analytics.spark.transformer

import org.apache.spark.annotation.DeveloperApi
import org.apache.spark.ml.Transformer
import org.apache.spark.ml.param.{Param, ParamMap}
import org.apache.spark.sql.{DataFrame, Dataset}
import org.apache.spark.sql.types.StructType
import com.ibm.analytics.spark.Identifiable

@SerialVersionUID(104L)
class DataTransformer(override val uid: String) extends Transformer {
  def this() = this(Identifiable.randomUID("DataTransformer"))

  val func: Param[DataFrame => DataFrame] = new Param[DataFrame => DataFrame](this, "func", "anonymous function implementation of transform method")
  def getFunc: (DataFrame) => DataFrame = $(func)
  def setFunc(value: DataFrame => DataFrame): this.type = set(func, value)

  /**
   * func has no default, so calling transform before setFunc makes $ throw NoSuchElementException.
   */
  override def transform(dataset: Dataset[_]): DataFrame = $(func)(dataset.toDF())

  /**
   * defaultCopy rebuilds the instance through the uid constructor and copies the set params, so
   * the copy shares the same function.
   */
  override def copy(extra: ParamMap): Transformer = defaultCopy(extra)

  /**
   * The input schema is returned as is, so schema checks never reflect columns that func adds or
   * drops.
   */
  @DeveloperApi
  override def transformSchema(schema: StructType): StructType = schema
}

object DataTransformer extends Serializable {
  def apply(f: DataFrame => DataFrame): DataTransformer = {
    new DataTransformer().setFunc(f)
  }
}

@SerialVersionUID(105L)
class Joiner(override val uid: String) extends Transformer with MergeLike {
  def this() = this(Identifiable.randomUID("Joiner"))

  /**
   * Only stored and read back through the getter and setter; transform never uses it.
   */
  override val transformerMapping: Param[(Transformer, Transformer)] = new Param[(Transformer, Transformer)](this, "transformerMapping", "dataframe to transformer mapping")

  val func: Param[(DataFrame, DataFrame) => DataFrame] = new Param[(DataFrame, DataFrame) => DataFrame](this, "func", "anonymous function implementation of transform method")
  def getFunc: (DataFrame, DataFrame) => DataFrame = $(func)
  def setFunc(value: (DataFrame, DataFrame) => DataFrame): this.type = set(func, value)

  /**
   * lhs and rhs reach func in the same order, so the function decides how the two sides are
   * joined.
   */
  override def transform(lhs: DataFrame, rhs: DataFrame): DataFrame = $(func)(lhs, rhs)
}

object Joiner extends Serializable {
  def apply(f: (DataFrame, DataFrame) => DataFrame, transformerMapping: (Transformer, Transformer)): Joiner = {
    new Joiner().setFunc(f).setTransformerMapping(transformerMapping)
  }
}

// Transformer that merges two DataFrames; the single-input forms are unsupported
trait MergeLike extends Transformer {
  val transformerMapping: Param[(Transformer, Transformer)]

  /**
   * Always throws; a MergeLike can only be applied through the two-DataFrame transform.
   */
  override def transform(dataFrame: Dataset[_]): DataFrame = throw new UnsupportedOperationException

  def transform(lhs: DataFrame, rhs: DataFrame): DataFrame

  /**
   * Always throws, so any code that asks this stage for its output schema fails.
   */
  @DeveloperApi
  override def transformSchema(schema: StructType): StructType = throw new UnsupportedOperationException

  override def copy(extra: ParamMap): Transformer = defaultCopy(extra)

  def getTransformerMapping: (Transformer, Transformer) = $(transformerMapping)
  def setTransformerMapping(value: (Transformer, Transformer)): this.type = set(transformerMapping, value)
}
