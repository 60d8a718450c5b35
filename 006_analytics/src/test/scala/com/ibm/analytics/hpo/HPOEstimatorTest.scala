/*
 * Fits the HPO estimator with one learner and two param maps. Each map is raced as its own
 * learner, named after the learner plus the map's index, and the best is ranked first.
 */
package com.ibm.analytics.hpo

import com.ibm.analytics.AnalyticsTestData._
import com.ibm.analytics.Learner
import org.apache.spark.ml.classification.{LogisticRegression, LogisticRegressionModel}
import org.apache.spark.ml.param.ParamMap
import org.junit.Assert._
import org.junit.Test

import scala.collection.mutable.ArrayBuffer

class HPOEstimatorTest {

  @Test
  def fitSearchesTheParamMapsAndRanksTheBestFirst(): Unit = {
    val lr = new LogisticRegression().setMaxIter(20)
    val names = ArrayBuffer[Seq[String]]()
    val model = HPOEstimator().withIterationHook(it => names += it.result.histories.map(_.learner.name))
      .setLearner(Learner("lr", lr))
      // a strong L1 penalty leaves no coefficient, so the first map predicts a single class
      .setHyperParam(Seq(ParamMap(lr.regParam -> 10.0, lr.elasticNetParam -> 1.0), ParamMap(lr.regParam -> 0.0)))
      .setEvaluator(evaluator("accuracy")).setTarget(target).setInitialSampleSize(20)
      .fit(labelled(60))

    // Four rounds from a 20-row start on 60 rows. The unpenalised second map must win, which is
    // checked with zero tolerance.
    assertEquals(4, names.size)
    assertEquals(Set("lr-0", "lr-1"), names.last.toSet)
    val best = model.bestRankedModel.asInstanceOf[LogisticRegressionModel]
    assertEquals(0.0, best.getRegParam, 0.0)
  }
}
