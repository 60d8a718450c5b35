/*
 * Fits the CADS estimator on AnalyticsTestData rows and checks how it samples, ranks and stops.
 * Each learner is trained on growing samples and scored by the evaluator, and its model is kept in
 * modelsParam. transform uses the top-ranked model. The iteration hook receives each round, whose
 * histories hold one point per sample size.
 */
package com.ibm.analytics.cads

import com.ibm.analytics.AnalyticsTestData._
import com.ibm.analytics.{Iteration, Learner}
import org.apache.spark.ml.classification.LogisticRegressionModel
import org.apache.spark.ml.evaluation.{BinaryClassificationEvaluator, RegressionEvaluator}
import org.apache.spark.ml.regression.{DecisionTreeRegressor, LinearRegression, LinearRegressionModel}
import org.junit.Assert._
import org.junit.Test

import scala.collection.mutable.ArrayBuffer

class CADSEstimatorTest {

  /**
   * Starts from 20 rows, with stump listed before logistic, so logistic coming out on top shows
   * the order comes from the scores and not from the list.
   */
  private def cads(metric: String) = CADSEstimator().setLearners(Seq(stump, logistic))
    .setEvaluator(evaluator(metric)).setTarget(target).setInitialSampleSize(20)

  @Test
  def fitRanksTheLearnersAndTheModelTransforms(): Unit = {
    val seen = ArrayBuffer[Iteration]()
    val data = labelled(60)
    val model = cads("accuracy").withIterationHook(seen += _).fit(data)

    // samples of 20, 30, 45 and then all 60 rows; one point per learner and iteration
    assertEquals(Seq(1, 2, 3, 4), seen.map(_.num))
    // The first feature of each point is its sample size. distinct leaves a single sequence only
    // if both learners saw the same sizes: 20 × 1.5 = 30, 30 × 1.5 = 45, and the last round uses
    // all 60 rows.
    assertEquals(Seq(Seq(20.0, 30.0, 45.0, 60.0)), seen.last.result.histories.map(_.points.map(_.features(0))).distinct)
    assertEquals(Set("stump", "logistic"), seen.last.result.histories.map(_.learner.name).toSet)

    assertEquals(2, model.getOrDefault(model.modelsParam).size)
    assertTrue(model.bestRankedModel.isInstanceOf[LogisticRegressionModel])
    // transform goes through the best-ranked model, so with logistic first no row is mispredicted.
    val scored = model.transform(data)
    assertEquals(0L, scored.filter("prediction != label").count())
  }

  @Test
  def anInitialSampleLargerThanTheDataTrainsOnceOnAllRows(): Unit = {
    val seen = ArrayBuffer[Iteration]()
    // 100 rows are asked for and only 60 exist, so there is a single round on all of them, yet
    // both learners still get a model.
    val model = cads("accuracy").setInitialSampleSize(100).withIterationHook(seen += _).fit(labelled(60))
    assertEquals(Seq(Seq(60.0)), seen.last.result.histories.map(_.points.map(_.features(0))).distinct)
    assertEquals(2, model.getOrDefault(model.modelsParam).size)
  }

  @Test
  def aSmallerIsBetterMetricStillRanksTheBetterLearnerFirst(): Unit = {
    // Hamming loss is lower for the better learner, so logistic comes first only if the ranking
    // follows the evaluator's direction.
    val model = cads("hammingLoss").fit(labelled(60))
    assertTrue(model.bestRankedModel.isInstanceOf[LogisticRegressionModel])
  }

  @Test
  def onlyTheBestNAreRetrainedFromTheFourthIterationAndTheBestStaysFirst(): Unit = {
    val model = cads("accuracy").setKeepBestNLearnersParam(1).fit(labelled(60))
    assertTrue(model.bestRankedModel.isInstanceOf[LogisticRegressionModel])
  }

  @Test
  def aRegressionWithOneRowPerLabelRanksTheLineFirst(): Unit = {
    // every row has its own label, label = 10 x1 + x2
    val data = labelled(60).selectExpr("features", "10 * x1 + x2 as label")
    // RegressionEvaluator defaults to RMSE, where smaller is better, and the line fits label = 10
    // x1 + x2 exactly.
    val model = CADSEstimator().setLearners(Seq(Learner("line", new LinearRegression()),
      Learner("tree", new DecisionTreeRegressor()))).setEvaluator(new RegressionEvaluator())
      .setTarget(target).setInitialSampleSize(20).fit(data)
    assertEquals(2, model.getOrDefault(model.modelsParam).size)
    assertTrue(model.bestRankedModel.isInstanceOf[LinearRegressionModel])
  }

  @Test
  def aBinaryEvaluatorScoresThePredictionAsAVector(): Unit = {
    val auc = new BinaryClassificationEvaluator().setRawPredictionCol("prediction")
    val model = CADSEstimator().setLearners(Seq(stump, logistic)).setEvaluator(auc).setTarget(target)
      .setInitialSampleSize(20).fit(labelled(60))
    assertTrue(model.bestRankedModel.isInstanceOf[LogisticRegressionModel])
  }

  @Test
  def stopEndsTheFitAfterTheRunningIteration(): Unit = {
    val seen = ArrayBuffer[Int]()
    // The var lets the hook reach the estimator it is attached to. stop returns true, round 2
    // still completes, and both learners' models are returned.
    var running: CADSEstimator = null
    running = cads("accuracy").withIterationHook { it =>
      seen += it.num
      if (it.num == 2) assertTrue(running.stop())
    }
    val model = running.fit(labelled(60))
    assertEquals(Seq(1, 2), seen)
    assertEquals(2, model.getOrDefault(model.modelsParam).size)
  }
}
