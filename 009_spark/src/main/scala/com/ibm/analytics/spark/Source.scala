package com.ibm.analytics.spark

import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.PipelineStage
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.DataFrame
import org.apache.spark.annotation.DeveloperApi

/**
  * The definition of a data flow source.
  * @param optionsMap The options passed to the data source reader
  */
@SerialVersionUID(113L)
class Source(
  optionsMap: Map[String,String])
  extends PipelineStage {

  /**
   * An immutable unique ID for the object and its derivatives.
   *
   * @return This stage's immutable ID
   */
  override val uid: String = Identifiable.randomUID("Source")

  /**
   * Not supported for a source.
   *
   * @param schema The schema of the input data
   * @return Never returns
   */
  @DeveloperApi
  override def transformSchema(schema: StructType): StructType = {
    // A source produces data instead of transforming an input, so any Spark pipeline call that
    // checks schemas through this stage throws here. The data comes only from run.
    throw new UnsupportedOperationException()
  }

  /**
   * Not supported for a source.
   *
   * @param extra The extra configurations, ignored for this special stage
   * @return Never returns
   */
  override def copy(extra: ParamMap): PipelineStage = {
    // Copying is refused as well, so Spark's Pipeline.copy, which copies every stage, throws
    // whenever this stage is among its stages.
    throw new UnsupportedOperationException()
  }

  /**
    * Reads the data source defined by the options.
    * @return The data read from the source
    */
  def run: DataFrame = SparkContextUtil.sqlContext.read.format("com.ibm.spark.discover")
    .options(optionsMap)
    .load

}

/**
  * The factory for data flow sources
  */
object Source extends Serializable {

  /**
    * The factory method for creating data flow sources
    * @param optionsMap The options which define the source
    * @return A data source object for the pipeline
    */
  def apply(optionsMap: Map[String,String]): Source = new Source(optionsMap)
}
