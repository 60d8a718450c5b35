package com.ibm.analytics.spark.pipeline

import java.util.concurrent.atomic.AtomicReference

import com.ibm.analytics.spark.{Bindings, DAG, DataResult, EmptyResult, ErrorResult, IllegalStageException, ModelResult, Node, ProcessingStatus, Result}
import com.ibm.analytics.spark.transformer.MergeLike
import com.ibm.analytics.spark.{Sink, Source} 

import org.apache.spark.ml.{Estimator, Pipeline, PipelineStage}
import org.apache.spark.sql.DataFrame

import scala.collection.mutable.ListBuffer
import scala.util.{Failure, Success, Try}

// This class defines a synchronous pipelines Runner
@SerialVersionUID(102L)
class Runner() extends Serializable {

  val graph: DAG = null
  var paths: List[List[String]] = List.empty

  var map = new AtomicReference[Map[String, DataFrame]](Map.empty)
  var result = new AtomicReference[Seq[Result]](Seq.empty)
  var errorResult = new AtomicReference[Result](null)

  def run(bindings: Bindings): Seq[Result] = {

    if(!graph.validateEstimatorPositions) {
      return Seq(ErrorResult("error", IllegalStageException(
        "Can not have estimator in non-linear pipeline")))
    }

    // Paths must be filled before linearPipelineStartingWith is called, since it looks up each
    // start node among them.
    paths = this.findAllPaths()

    val startNodes: List[Node[PipelineStage]] = graph.roots
    // Run the linear pipeline starting at each root node
    for (node <- startNodes) {
      val nodes = linearPipelineStartingWith(node)
      if (node.data.isInstanceOf[Source]) {
        run(nodes, Seq.empty)
      } else {
        run(nodes, Seq(bindings.getDF(nodes.head.data)))
      }
    }

    // A single failure replaces all collected results with the one error.
    if (errorResult.get() == null) result.get()
    else Seq(errorResult.get())
  }

  def findAllPaths(): List[List[String]] = {

    // DFS, each time we reach a leaf node, that's one linear path
    // Start from the root, then iterate over all children. Whenever we
    // see a node with more than one parent, then that's a new path
    val startNodes: List[Node[PipelineStage]] = graph.roots
    val linearPaths = ListBuffer.empty[List[String]]
    // Every stage starts unvisited, keyed by uid, so a node reached from two parents is walked
    // only once.
    val unvisited = graph.stagesMap.values.toList
      .map(_.data.uid -> false).toMap
    var visited: scala.collection.mutable.Map[String, Boolean] =
      scala.collection.mutable.Map(unvisited.toSeq: _*)

    def dfs(node: Node[PipelineStage],
            startPath: ListBuffer[String]): Unit = {

      var path = startPath

      if (visited(node.data.uid)) {
        return
      }

      visited(node.data.uid) = true
      path.append(node.data.uid)

      // A node with several parents is a joiner. It is reached with an empty path, so it forms a
      // one-node path of its own, which matches the single-node run used for joiners.
      if (node.parents.length > 1) {
        // This ends a linear path
        // start a new path from each child
        linearPaths.append(path.toList)
        for (p <- node.children) {
          dfs(p, ListBuffer.empty[String])
        }
      } else {
        // If there are no children then this is a leaf node.
        // If this node has more than one child than it is a split node
        // that also ends a linear path.
        node.children.length match {
          case 0 =>
            linearPaths.append(path.toList)
          case 1 =>
            val nextNode = node.children.head
            // A child with several parents is not appended here. It starts its own path instead.
            if (nextNode.parents.length == 1) {
              dfs(nextNode, path)
            } else {
              // end this path and start a new one
              linearPaths.append(path.toList)
              path = ListBuffer.empty[String]
              dfs(nextNode, path)
            }
          // A split ends the path, and each child starts a fresh one.
          case _ =>
            linearPaths.append(path.toList)
            for (p <- node.children) {
              dfs(p, ListBuffer.empty[String])
            }
        }
      }
    }

    for (x <- startNodes) {
      dfs(x, ListBuffer.empty[String])
    }

    linearPaths.toList
  }

  // Atomically update the intermediate results map with joiner data
  private def updateMap(newVal: (String, DataFrame)): Unit = {
    // Retry until no other thread has swapped the map between get and compareAndSet, so a
    // concurrent entry is never dropped.
    while (true) {
      val oldMap: Map[String, DataFrame] = map.get
      val newMap = oldMap + newVal
      if (map.compareAndSet(oldMap, newMap)) {
        return
      }
    }
  }

  // Atomically update the result
  private def updateResult(newVal: Result): Unit = {
    while (true) {
      val oldResult: Seq[Result] = result.get
      val newResult: Seq[Result] = oldResult :+ newVal
      if (result.compareAndSet(oldResult, newResult)) {
        return
      }
    }
  }

  // Atomically update the error result
  private def updateErrorResult(newVal: Result): Unit = {
    // The last writer wins. The loop only repeats if the reference changed in between.
    while (true) {
      val oldResult: Result = errorResult.get
      val newResult: Result = newVal
      if (errorResult.compareAndSet(oldResult, newResult)) {
        return
      }
    }
  }

  private def linearPipelineStartingWith(node: Node[PipelineStage]):
  List[Node[PipelineStage]] = {

    // The get throws if no path starts with this node's uid.
    val linear = paths.find(_.head == node.data.uid).get
    for (key <- linear) yield graph.stagesMap(key)
  }

  private def run(nodes: List[Node[PipelineStage]], dataframes: Seq[DataFrame])
  : Unit = {

    // The first recorded error stops every later path from starting.
    if (errorResult.get() != null) {
      // An earlier pipeline has failed, stop processing
      return
    }

    // run the pipeline
    val outcome = runLinearPipeline(nodes, dataframes)

    outcome match {
      case Success(res) =>
        // Statuses are set before children are handled, so the branch finishing second sees all
        // parents finished.
        nodes.foreach(_.status = ProcessingStatus.Finished)
        val last = nodes.last
        if (last.isLeaf) {
          // We're done, update result
          updateResult(res)
        } else {
          val dataFrame = res.asInstanceOf[DataResult].data
          // handle children
          for (node <- last.children) {
            if (node.isJoiner) {
              // Post the result just computed for the joiner; the branch
              // that finishes last completes the join
              updateMap(last.data.uid -> dataFrame)
              if (allParentsReady(node)) {
                // Execute joiner + subsequent stages
                run(List(node), Seq())
              }
            } else {
              // run the next linear pipeline (single child)
              run(linearPipelineStartingWith(node), Seq(dataFrame))
            }
          }
        }
      case Failure(e) => {
        // Only the first error is kept.
        if (errorResult.get() == null) {
          updateErrorResult(ErrorResult("error", e))
        }
      }
    }
  }

  private def runLinearPipeline(nodes: List[Node[PipelineStage]],
                                dataframes: Seq[DataFrame]): Try[Result] = {

    val head = nodes.head
    // Handle joiner separately
    if (head.isJoiner) {
      return Try({
        head.status = ProcessingStatus.Running

        val joiner = head.data.asInstanceOf[MergeLike]
        // Both inputs must already be posted. A missing uid throws and becomes a Failure.
        val lhs = map.get()(joiner.getTransformerMapping._1.uid)
        val rhs = map.get()(joiner.getTransformerMapping._2.uid)
        val df = joiner.transform(lhs, rhs)
        DataResult(head.data.uid, df)
      })
    }

    nodes.foreach(node => node.status = ProcessingStatus.Running)

    Try({
      var inputDF = if (dataframes.nonEmpty) dataframes.head else null
      var stages = nodes
      val stage = nodes.head.data
      // A Source produces the input DataFrame and is dropped from the fitted stages.
      if(stage.isInstanceOf[Source]) {
        inputDF = stage.asInstanceOf[Source].run
        stages = nodes.tail
      }

      val last = nodes.last
      val res = last.data match {
        case s: Sink =>
          // The Sink is not a pipeline stage. It consumes the transformed output afterwards.
          stages = stages.dropRight(1)
          val model = new Pipeline().setStages(stages.map(_.data).toArray)
            .fit(inputDF)
          val df = model.transform(inputDF)
          s.run(df)
          EmptyResult(last.data.uid)
        case e: Estimator[_] =>
          val model = new Pipeline().setStages(stages.map(_.data).toArray)
            .fit(inputDF)
          ModelResult(last.data.uid, model)
        case t =>
          val model = new Pipeline().setStages(stages.map(_.data).toArray)
            .fit(inputDF)
          val result = model.transform(inputDF)
          DataResult(last.data.uid, result)
      }
      res
    })
  }

  private def allParentsReady(node: Node[PipelineStage]): Boolean = {
    // A node with no parents counts as ready.
    !node.parents.exists(_.status != ProcessingStatus.Finished)
  }
}
