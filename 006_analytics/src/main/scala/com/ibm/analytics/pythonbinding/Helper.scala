package com.ibm.analytics.pythonbinding

import scala.collection.JavaConverters._

object Helper {

  // convert java list to scala List
  def javaToScalaList[T](vs: java.util.List[T]) = vs.asScala.toList

  // convert scala Seq to java List
  def scalaToJavaList[T](vs: Seq[T]): java.util.List[T] = vs.toList.asJava

  /**
   * The type parameter gives a None typed as Option[T] without relying on inference.
   */
  def noneOption[T](): Option[T] = None

  def someOption[T](some: T): Some[T] = Some(some)

}
