package com.ibm.analytics.spark

import scala.collection.mutable.ListBuffer
import org.apache.spark.ml.PipelineStage
import org.apache.spark.sql.DataFrame

/**
  * Hold the nodes in our tree
  */
@SerialVersionUID(108L)
case class Node[T](
    data: T
    , parents: ListBuffer[Node[T]]
    , children: ListBuffer[Node[T]]
    , var status: Status = ProcessingStatus.Pending
) {
  /**
    * Is this node a leaf? If its a leaf it has no children.
    * @return true if it is a leaf otherwise false.
    */
  def isLeaf: Boolean = children.isEmpty

  /**
    * Is this node a start node ( single root )? If so it has no parents.
    */
  def isStart: Boolean = parents.isEmpty

  /**
    * Is this node a joiner. Does it have more than one parent.
    * @return true if multiple parent nodes.
    */
  def isJoiner: Boolean = parents.size > 1

  /**
    * Nodes link to each other in both directions, so equality, hashing and printing
    * use node identity and never walk the parents or children.
    */
  override def equals(other: Any): Boolean = other match {
    case that: AnyRef => this eq that
    case _ => false
  }

  override def hashCode(): Int = System.identityHashCode(this)

  override def toString: String =
    s"Node($data, parents=${parents.size}, children=${children.size}, $status)"
}

object Node {
  /**
   * A new node has no parents and no children, so it is both a start and a leaf, with status
   * Pending.
   */
  def single[T](stage: T): Node[T] = {
    Node[T](
      data = stage
      , parents = ListBuffer.empty
      , children = ListBuffer.empty
    )
  }
}

@SerialVersionUID(109L)
case class Bindings(binds: Map[PipelineStage, DataFrame]) {
  /**
   * Map apply throws NoSuchElementException when the stage has no bound DataFrame, so every stage
   * looked up here must be bound first.
   */
  def getDF(pipelineStage: PipelineStage): DataFrame = binds(pipelineStage)
}

object Bindings {
  /**
   * With no bindings, every getDF call throws.
   */
  def empty(): Bindings = new Bindings(Map.empty[PipelineStage, DataFrame])
}

/**
  * Status is used to track node execution.
  */
sealed trait Status

object ProcessingStatus {

  case object Pending extends Status
  case object Running extends Status
  case object Finished extends Status
  case object Failed extends Status

}
