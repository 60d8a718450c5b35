// scalastyle:off
package com.ibm.analytics.spark

import com.ibm.analytics.spark.pipeline._
import org.apache.spark.ml.{Estimator, PipelineStage}
import org.apache.spark.sql.DataFrame

import scala.collection.breakOut
import scala.collection.immutable.Map

/**
  * Directed acyclic graph of pipeline stages.
  *
  * Use the companion to start a graph
  * {{{
  * val dag = DAG.start(rootStages).fork(stage, childStages)...
  * }}}
  * Use fork and merge operations to define the shape of the stages. A non-linear
  * graph must not contain any Estimator stage.
  */
@SerialVersionUID(0x67L)
class DAG extends Serializable {
  outer =>

  protected[spark] val roots: List[Node[PipelineStage]] = List.empty

  protected[spark] val stagesMap: Map[String, Node[PipelineStage]] = Map.empty

  protected[spark] val bindings: Bindings = Bindings.empty

  protected[spark] val runner: Runner = new Runner()

  /**
    * Get the root stages of the pipeline
    *
    * @return a list of root stages
    */
  def getRoots: List[PipelineStage] = {
    roots.map(_.data)
  }

  def getStages: List[PipelineStage] = {
    stagesMap.values.map(_.data)(breakOut)
  }

  def getBindings: Map[PipelineStage, DataFrame] = {
    bindings.binds
  }

  /**
    * Fork the pipeline in several pipeline stages
    *
    * @param stage       parent pipeline stage
    * @param childStages child stages
    * @return the resulting graph
    */
  def fork(stage: PipelineStage, childStages: List[PipelineStage]): DAG = {
    childStages.foldLeft(this)((acc, st) => acc.append(stage, st))

  }

  /**
    * Append a stage. If it already exists, add the link
    *
    * @param stage      parent stage
    * @param childStage child stage
    * @return
    */
  def append(stage: PipelineStage, childStage: PipelineStage): DAG = {
    // search this stage
    require(stagesMap.contains(stage.uid), s"Can not append to non-existent stage $stage.")
    // Stages are matched by uid, so two stage objects sharing a uid count as the same node.
    val node = stagesMap(stage.uid)

    val childNode = stagesMap.get(childStage.uid)
    // An existing child only gets a new link; the uid map is unchanged, so the same graph is
    // returned.
    if (childNode.isDefined) {
      node.children += childNode.get
      childNode.get.parents += node
      return this
    }
    // create a new node
    val newNode = Node.single(childStage)
    // Links are written into node objects shared with the graph this one came from, so that graph
    // also sees them; only the uid map is new.
    node.children += newNode
    newNode.parents += node
    new DAG {
      // Appended stages never become roots, even when linked to no other parent.
      override val roots = outer.roots
      override val stagesMap = outer.stagesMap + (childStage.uid -> newNode)
      override val bindings = outer.bindings
    }
  }

  /**
    * Merge two parent stages into a single child stage.
    *
    * @param parentStages (parent1, parent2)
    * @param stage        stage
    * @return
    */
  def merge(parentStages: (PipelineStage, PipelineStage), stage: PipelineStage): DAG = {
    // The second append finds the child from the first and only adds the link.
    List(parentStages._1, parentStages._2).foldLeft(this)((acc, st) => acc.append(st, stage))
  }

  /**
    * Set explicit data frame bindings for pipeline stages.
    *
    * Existing explicit bindings will be overridden.
    *
    * @param binds stage to data frame map
    * @return a new graph with the given bindings
    */
  def setBindings(binds: Map[PipelineStage, DataFrame]): DAG = {
    new DAG {
      override val roots = outer.roots
      override val stagesMap = outer.stagesMap
      // Replaces all earlier bindings rather than merging with them.
      override val bindings = Bindings(binds)
    }
  }

  /**
    * Ensure there is no estimator stage when the graph is non-linear
    *
    * @return true if requirement met. False if fit() can not proceed.
    */
  def validateEstimatorPositions: Boolean = {
    if (isNonLinear) {
      !stagesMap.values.exists(p => p.data.isInstanceOf[Estimator[_]])
    } else {
      true // It is ok for there to be N estimator parent stages in the linear regime
    }
  }

  private def isNonLinear =
    // One fork with two children or one merge is enough to make the graph non-linear.
    stagesMap.values.exists(p => p.parents.size > 1 || p.children.size > 1)

  /**
    * Get the [[Runner]] for this DAG to, say, fit the pipeline defined by this DAG.
    *
    * @return
    */
  def getRunner: Runner = {
    // Bound to this graph; the `runner` field has no graph set.
    new Runner {
      override val graph = outer
    }
  }

}

object DAG extends Serializable {

  /**
    * Create a new graph with a root stage.
    *
    * @param stage pipeline stage
    * @return new graph
    */
  def start(stage: PipelineStage): DAG = start(List(stage))

  /**
    * Create a new graph with predefined stages as roots
    *
    * @param stages root stages
    * @return new graph
    */
  def start(stages: List[PipelineStage]): DAG = {
    // With duplicate uids, toMap keeps the last stage.
    val m: Map[String, Node[PipelineStage]] = stages.map {
      s => (s.uid, Node.single(s))
    }.toMap

    new DAG {
      override val stagesMap = m
      // Roots follow the map's order, not the order of `stages`.
      override val roots = m.values.toList
    }
  }

  def empty(): DAG = new DAG

}
