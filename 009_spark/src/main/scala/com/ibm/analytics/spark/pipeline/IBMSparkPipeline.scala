package com.ibm.analytics.spark.pipeline

import com.ibm.analytics.spark.{DAG, Identifiable, Result}
import org.apache.spark.ml.Pipeline

import ArtifactReaderWriter._

/**
  * An extension of Spark's linear ML pipeline, allowing non-linear DAG definitions,
  * saving and loading via the local file system, git and GPFS
  * @param uid The pipeline identifier
  */
@SerialVersionUID(101L)
class IBMSparkPipeline(override val uid: String)
  extends Pipeline {

  /**
   * Returns the empty DAG unless this pipeline came from setStages(DAG).
   */
  def getNonLinearStages: DAG = nonLinearStages

  /**
    * Creates a new pipeline which runs the given DAG
    * @param graph the DAG defined by the user
    * @return A new pipeline holding the DAG
    */
  def setStages(graph: DAG): IBMSparkPipeline = new IBMSparkPipeline {
    // The anonymous subclass is built through the no-arg constructor, so the returned pipeline
    // gets a fresh random uid and its own writer. This pipeline is left unchanged.
    override protected[spark] val nonLinearStages: DAG = graph
  }

  def this() = this(Identifiable.randomUID("IBMSparkPipeline"))

  /**
    * Fits the non-linear pipeline, as a directed acyclic graph (DAG)
    * @return A sequence of results for each node in the DAG
    */
  def fit(): Seq[Result] = {
    // Only the DAG is run. Stages set through Spark's inherited setStages(Array) are not used
    // here.
    nonLinearStages.getRunner.run(nonLinearStages.bindings)
  }

  /**
    * Saves a pipeline to the given local path
    * @param path The local path
    */
  override def save(path: String): Unit = writer.save(path)

  /**
    * Saves a pipeline to a git repository
    * @param gitPath The path, which also defines the path in the git repo
    */
  def gitSave(gitPath: String): Unit = writer.gitSave(gitPath)

  /**
    * Saves a pipeline to the given GPFS path
    * @param gpfsPath The GPFS path
    */
  def gpfsSave(gpfsPath: String): Unit = writer.saveGpfs(gpfsPath)

  val writer: PipelineWriter = new PipelineWriter(this)
  /**
   * This is the default for pipelines not made by setStages(DAG), which overrides this value in a
   * subclass.
   */
  protected[spark] val nonLinearStages: DAG = DAG.empty()
}

object IBMSparkPipeline extends Serializable {

  /**
    * Loads a flow (pipeline) from the given local path
    * @param path The local path to load from
    * @return The flow (pipeline)
    */
  def load(path: String): IBMSparkPipeline = reader.load(path)

  /**
    * Loads a flow (pipeline) from the given git path
    * @param gitPath The git path to load from
    * @return The flow (pipeline)
    */
  def gitLoad(gitPath: String): IBMSparkPipeline = reader.gitLoad(gitPath)

  /**
    * Loads a flow (pipeline) from the given GPFS path
    * @param gpfsPath The GPFS path to load from
    * @return The flow (pipeline)
    */
  def gpfsLoad(gpfsPath: String): IBMSparkPipeline = reader.loadGpfs(gpfsPath)

  def apply(): IBMSparkPipeline = new IBMSparkPipeline
  /**
   * One reader is shared by all load calls on the companion.
   */
  val reader: PipelineReader[IBMSparkPipeline] = new PipelineReader[IBMSparkPipeline]
}
