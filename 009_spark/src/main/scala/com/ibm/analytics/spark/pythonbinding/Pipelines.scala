/*
 * Hands a caller the IBMSparkPipeline and DAG singletons and converts collections between
 * java.util types and immutable Scala List, Map and Seq, so code working only with Java
 * collections can use Scala APIs.
 */
package com.ibm.analytics.spark.pythonbinding

import com.ibm.analytics.spark.DAG
import com.ibm.analytics.spark.Result
import com.ibm.analytics.spark.pipeline.IBMSparkPipeline

import collection.JavaConverters._
import java.util.{List => JList}

object Pipelines {
  def getIBMSparkPipeline: IBMSparkPipeline.type = {
    IBMSparkPipeline
  }

  def getDAG: DAG.type = {
    DAG
  }

  def toList[T](vs: JList[T]): List[T] = {
    // asScala only wraps the Java list; toList then copies it, so later changes to the Java list
    // do not show in the result.
    vs.asScala.toList
  }

  def toScalaMap[K, V](jm: java.util.Map[K, V]): Map[K, V] = jm.asScala.toMap

  def _to_Java_List(Scala_Seq: Seq[Result]): JList[Result] = Scala_Seq.asJava

  // Pairs the first two elements of a Java list
  def toTuple2[PS](jList: JList[PS]): (PS, PS) = {
    (jList.get(0), jList.get(1))
  }
}
