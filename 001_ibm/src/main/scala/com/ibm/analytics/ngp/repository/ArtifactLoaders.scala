package com.ibm.analytics.ngp.repository

import com.ibm.analytics.spark.pipeline.IBMSparkPipeline
import org.apache.spark.ml.{IBMSparkPipelineModel, Pipeline, PipelineModel}

import scala.util.Try

/**
  * Loader for IBMSparkPipeline artifacts.
  */
trait IBMSparkPipelineLoader extends com.ibm.analytics.ngp.repository.SparkArtifactLoader[IBMSparkPipeline] {

  /**
    * Get an object representation of this pipeline
    *
    * @return a pipeline representation - a `Try` monad encapsulating this pipeline
    */
  def pipelineInstance(): Try[IBMSparkPipeline] = {
    // Returns whatever load() yields, with no handling added here.
    load()
  }
}

/**
  * Loader for IBMSparkPipelineModel artifacts.
  */
trait IBMSparkPipelineModelLoader extends com.ibm.analytics.ngp.repository.SparkArtifactLoader[IBMSparkPipelineModel] {

  /**
    * Get an object representation of this model
    *
    * @return a model representation - a `Try` monad encapsulating this model
    */
  def modelInstance(): Try[IBMSparkPipelineModel] = {
    load()
  }
}

/**
 * All four content traits declare loadContent with different return types, so a class can mix in
 * only one of them. Read errors from contentDir are thrown, not wrapped in a Try.
 */
trait SparkPipelineContentLoader {
  protected def loadContent(contentDir: String): Pipeline = {
    Pipeline.read.load(contentDir)
  }
}

trait IBMSparkPipelineContentLoader {
  protected def loadContent(contentDir: String): IBMSparkPipeline = {
    IBMSparkPipeline.load(contentDir)
  }
}

trait SparkPipelineModelContentLoader {
  protected def loadContent(contentDir: String): PipelineModel = {
    PipelineModel.read.load(contentDir)
  }
}

trait IBMSparkPipelineModelContentLoader {
  protected def loadContent(contentDir: String): IBMSparkPipelineModel = {
    IBMSparkPipelineModel.read.load(contentDir)
  }
}
