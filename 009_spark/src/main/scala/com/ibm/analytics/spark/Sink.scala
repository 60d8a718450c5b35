/*
 * Wraps a single write of a DataFrame through the com.ibm.spark.discover data source as a pipeline
 * stage, using the constructor's options as writer options. Its schema and copy methods throw, so
 * run is its only working operation.
 */
package com.ibm.analytics.spark

import org.apache.spark.annotation.DeveloperApi
import org.apache.spark.ml.PipelineStage
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.StructType

@SerialVersionUID(112L)
class Sink(optionsMap: Map[String,String]) extends PipelineStage {

  override val uid: String = Identifiable.randomUID("Sink")

  @DeveloperApi
  override def transformSchema(schema: StructType): StructType = throw new UnsupportedOperationException()

  override def copy(extra: ParamMap): PipelineStage = throw new UnsupportedOperationException()

  /**
   * save() is called without a path, so any destination must come from optionsMap.
   */
  def run(dataFrame: DataFrame): Unit = dataFrame.write.format("com.ibm.spark.discover").options(optionsMap).save()
}

object Sink {
  def apply(optionsMap: Map[String, String]): Sink = new Sink(optionsMap)
}
