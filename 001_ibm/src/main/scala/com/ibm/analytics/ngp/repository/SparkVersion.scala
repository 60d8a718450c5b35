/*
 * Derives Spark version strings from the specification version in a class's package manifest and
 * uses them to build artifact type labels for pipelines and models.
 */
package com.ibm.analytics.ngp.repository

import com.ibm.analytics.spark.pipeline.IBMSparkPipeline
import org.apache.spark.ml.{IBMSparkPipelineModel, Pipeline, PipelineModel}

/**
 * The Spark version found at runtime, read from the specification version of the Pipeline package.
 */
object SparkVersion {
  val version = classOf[Pipeline].getPackage().getSpecificationVersion()
  /**
   * Expects at least three numeric dot-separated parts: for example "2.1.0" gives major 2, minor
   * 1, patch 0 and significant "2.1".
   */
  val Array(major, minor, patch, _*) = version.split('.').map(_.toInt)
  val significant = "%d.%d".format(major, minor)
}

object VersionHelper {

  def significant(a: AnyRef): String = {
    val version = a.getClass.getPackage().getSpecificationVersion()
    // The parts stay strings here, so only two are needed: "2.0.1" gives "2.0".
    val Array(major, minor, _*) = version.split('.')
    "%s.%s".format(major, minor)
  }

  def pipelineType(mlPipeline: Pipeline): String = {
    val version = VersionHelper.significant(mlPipeline)
    mlPipeline match {
      case sp: IBMSparkPipeline => s"ibm-sparkml-pipeline-$version"
      case p: Pipeline => s"sparkml-pipeline-$version"
      case null => throw new IllegalArgumentException(
        s"Unsupported Pipeline class: ${mlPipeline.getClass.getName}")
    }
  }

  def modelType(mlPipelineModel: PipelineModel): String = {
    // The version comes from the package of the model's parent Pipeline, not from the model's own
    // class.
    val mlPipeline = mlPipelineModel.parent.asInstanceOf[Pipeline]
    val version = VersionHelper.significant(mlPipeline)
    mlPipelineModel match {
      case sp: IBMSparkPipelineModel => s"ibm-sparkml-model-$version"
      case sp: PipelineModel => s"sparkml-model-$version"
      case null => throw new IllegalArgumentException(
        s"Unsupported PipelineModel class: ${mlPipelineModel.getClass.getName}")
    }
  }
}
