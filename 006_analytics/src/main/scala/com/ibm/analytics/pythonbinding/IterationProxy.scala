/*
 * Adapts a Python IterationNotifiable into a Scala Iteration callback that passes the iteration
 * number and its histories as a java.util.List.
 */
package com.ibm.analytics.pythonbinding

import com.ibm.analytics.{History, Iteration}

import scala.collection.JavaConverters._

object IterationProxy {

  def toIterationHookProxy(pnotified: IterationNotifiable): Iteration => Unit = {

    val result: Iteration => Unit = (it: Iteration) => {
      pnotified.notify(it.num, it.result.histories.toList.asJava)
    }
    printf("Create IterationLambda from Python IterationNotifiable")
    result
  }
}

trait IterationNotifiable {
  def notify(num: Int, histories: java.util.List[History]): Unit
}
