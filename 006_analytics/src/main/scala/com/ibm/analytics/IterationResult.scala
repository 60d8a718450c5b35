/*
 * Wraps a sequence of History values and provides an empty instance.
 */
package com.ibm.analytics

case class IterationResult(histories: Seq[History]) {
}

object IterationResult {
  /**
   * Backed by Nil, so histories is an empty Seq.
   */
  val empty: IterationResult = IterationResult(Nil)
}
