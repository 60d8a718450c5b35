/*
 * Immutable record of a learner, its optional model and prediction, and the labeled points
 * collected so far.
 */
package com.ibm.analytics

import org.apache.spark.ml.Transformer
import org.apache.spark.mllib.regression.LabeledPoint

case class History(learner:Learner,model:Option[Transformer],prediction: Option[Double], points:Seq[LabeledPoint]) {
  def addPoint(point:LabeledPoint):History={
    History(learner,model,prediction,points ++ Seq(point))
  }
  /**
   * Throws NoSuchElementException when points is empty.
   */
  def lastEntry: LabeledPoint =points.last
}
