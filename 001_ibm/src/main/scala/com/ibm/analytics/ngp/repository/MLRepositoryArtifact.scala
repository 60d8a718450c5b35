/*
 * Factory methods that build Spark pipeline or pipeline-model artifacts from a name plus metadata,
 * given either as key-value pairs or as a ready MetaProps; every one leaves the uid empty, and
 * model artifacts also get no description.
 */
package com.ibm.analytics.ngp.repository

import com.ibm.analytics.ngp.repository.util.CompressionUtil
import org.apache.spark.ml.{Pipeline, PipelineModel}
import org.apache.spark.sql.DataFrame

object MLRepositoryArtifact {

  private[repository] val compressionUtil: CompressionUtil = CompressionUtil()
  
  /**
   * The pairs are folded into a map, so a repeated key keeps only its last value; a null name
   * becomes None through Option.
   */
  def apply(pipeline: Pipeline, name: String, props: (String, String)*): SparkPipelineArtifact = {
    new SparkPipelineArtifact(pipeline, None, Option(name), new MetaProps(props.toMap))
  }

  /**
   * Creates a SparkPipelineArtifact from a MetaProps instance.
   */
  def apply(pipeline: Pipeline, name: String, metaProps: MetaProps): SparkPipelineArtifact = {
    new SparkPipelineArtifact(pipeline, None, Option(name), metaProps)
  }

  /**
   * Model artifacts carry the training data alongside the fitted model.
   */
  def apply(pipelineModel: PipelineModel, trainingData: DataFrame, name: String, props: (String, String)*):
      SparkPipelineModelArtifact = {
    new SparkPipelineModelArtifact(
      pipelineModel = pipelineModel,
      trainingData = trainingData,
      uid = None,
      name = Option(name),
      description = None,
      metaProps = new MetaProps(props.toMap))
  }

  /**
   * Creates a SparkPipelineModelArtifact from a MetaProps instance.
   */
  def apply(pipelineModel: PipelineModel, trainingData: DataFrame, name: String, metaProps: MetaProps = MetaProps()):
      SparkPipelineModelArtifact = {
    new SparkPipelineModelArtifact(
      pipelineModel = pipelineModel,
      trainingData = trainingData,
      uid = None,
      name = Option(name),
      description = None,
      metaProps = metaProps)
  }
}
