package com.ibm.analytics.spark.pipeline

import org.apache.spark.ml.PipelineModel
import ArtifactReaderWriter._

/**
 * Importing ModelReadWrite._ brings these conversions into scope, adding git and GPFS loading and
 * saving to Spark's PipelineModel.
 */
object ModelReadWrite {
  /**
   * This is a value class over the companion object, so the wrapper is usually not allocated. Each
   * call builds a fresh reader.
   */
  implicit class ModelCompanion(val model: PipelineModel.type) extends AnyVal {
    /**
      * Loads a flow (pipeline) model from the given local path
      * @param path The local path to load from
      * @return The flow (pipeline) model
      */
    def load(path: String): PipelineModel = new PipelineReader[PipelineModel].load(path)

    /**
      * Loads a flow (pipeline) model from the given git path
      * @param gitPath The git path to load from
      * @return The flow (pipeline) model
      */
    def gitLoad(gitPath: String): PipelineModel = new PipelineReader[PipelineModel].gitLoad(gitPath)

    /**
      * Loads a flow (pipeline) model from the given GPFS path
      * @param gpfsPath The GPFS path to load from
      * @return The flow (pipeline) model
      */
    def gpfsLoad(gpfsPath: String): PipelineModel = new PipelineReader[PipelineModel].loadGpfs(gpfsPath)
  }

  /**
   * Each save builds a new PipelineWriter around the model, and nothing is kept between calls.
   */
  implicit class Model(val model: PipelineModel) extends AnyVal {
    /**
      * Saves a pipeline model to the given local path
      * @param path The local path
      */
    def save(path: String): Unit = new PipelineWriter(model).save(path)

    /**
      * Saves a pipeline model to a git repository
      * @param gitPath The path, which also defines the path in the git repo
      */
    def gitSave(gitPath: String): Unit = new PipelineWriter(model).gitSave(gitPath)

    /**
      * Saves a pipeline model to the given GPFS path
      * @param gpfsPath The GPFS path
      */
    def gpfsSave(gpfsPath: String): Unit = new PipelineWriter(model).saveGpfs(gpfsPath)
  }
}
