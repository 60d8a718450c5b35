/*
 * Writes a CADS estimator, an HPO estimator and a CADS model with their writers and reads each
 * back. The loaded objects are compared by uid, by learners as name, estimator uid and param
 * values, by chosen settings and by transform output.
 */
package com.ibm.analytics.cads

import java.nio.file.Files

import com.ibm.analytics.AnalyticsTestData._
import com.ibm.analytics.Learner
import com.ibm.analytics.hpo.HPOEstimator
import org.apache.spark.ml.classification.{DecisionTreeClassificationModel, LogisticRegression, LogisticRegressionModel}
import org.apache.spark.ml.evaluation.MulticlassClassificationEvaluator
import org.apache.spark.ml.param.{ParamMap, Params}
import org.junit.Assert._
import org.junit.Test

class SaveLoadTest {

  /**
   * A fresh temporary directory per call, so a save never finds its path already taken.
   */
  private def path(name: String): String = Files.createTempDirectory("analytics").resolve(name).toString

  /**
   * Param values keyed by name, explicit and default alike, so estimators from two instances can
   * be compared as plain maps.
   */
  private def params(p: Params): Map[String, Any] = p.extractParamMap().toSeq.map(pp => pp.param.name -> pp.value).toMap

  private def describe(learners: Seq[Learner]) = learners.map(l => (l.name, l.estimator.uid, params(l.estimator)))

  @Test
  def cadsEstimatorKeepsItsLearnersAndParams(): Unit = {
    // The metric, sample size and seed are not defaults, so each can match after loading only if
    // it was written.
    val cads = CADSEstimator().setLearners(Seq(logistic, stump)).setEvaluator(evaluator("f1"))
      .setTarget(target).setInitialSampleSize(20).setRandomSeed(5)
    val at = path("cads")
    cads.write.save(at)
    val loaded = CADSEstimator.read.load(at)

    assertEquals(cads.uid, loaded.uid)
    assertEquals(describe(cads.getOrDefault(cads.learnersParam)), describe(loaded.getOrDefault(loaded.learnersParam)))
    assertEquals("f1", loaded.getOrDefault(loaded.evaluatorParam).asInstanceOf[MulticlassClassificationEvaluator].getMetricName)
    assertEquals(target, loaded.getOrDefault(loaded.targetParam))
    assertEquals(20L, loaded.getOrDefault(loaded.initialSampleSizeParam))
    assertEquals(5, loaded.getOrDefault(loaded.randomSeedParam))
  }

  @Test
  def hpoEstimatorKeepsItsLearnerAndTypedParamMaps(): Unit = {
    val lr = new LogisticRegression().setMaxIter(20)
    val hpo = HPOEstimator().setLearner(Learner("lr", lr))
      .setHyperParam(Seq(ParamMap(lr.regParam -> 0.5, lr.elasticNetParam -> 1.0), ParamMap(lr.maxIter -> 3)))
      .setEvaluator(evaluator("accuracy")).setTarget(target)
    val at = path("hpo")
    hpo.write.save(at)
    val loaded = HPOEstimator.read.load(at)

    val learner = loaded.getOrDefault(loaded.learnerParam)
    assertEquals(describe(Seq(Learner("lr", lr))), describe(Seq(learner)))
    val maps = loaded.getOrDefault(loaded.hyperSetingsParam)
    // Both maps come back in their order and with their value types: the Double penalties and the
    // Int iteration count.
    assertEquals(Seq(Map("regParam" -> 0.5, "elasticNetParam" -> 1.0), Map("maxIter" -> 3)),
      maps.map(_.toSeq.map(p => p.param.name -> p.value).toMap))
    // the loaded maps hold the learner's own params, so they apply to it
    assertEquals(3, learner.estimator.copy(maps(1)).getOrDefault(lr.maxIter))
    assertEquals(target, loaded.getOrDefault(loaded.targetParam))
  }

  @Test
  def cadsModelTransformsLikeTheSavedOne(): Unit = {
    val data = labelled(40)
    // The models are fitted outside the estimator. Stump is first in the list and comes back as
    // the best-ranked model, so setModels keeps the given order.
    val model = CADSModel().setModels(Seq(stump, logistic).map(_.estimator.fit(data)))
    val at = path("model")
    model.write.save(at)
    val loaded = CADSModel.read.load(at)

    assertEquals(model.uid, loaded.uid)
    assertTrue(loaded.bestRankedModel.isInstanceOf[DecisionTreeClassificationModel])
    assertTrue(loaded.getOrDefault(loaded.modelsParam)(1).isInstanceOf[LogisticRegressionModel])
    // Predictions are collected in row order from the same data, so equal sequences mean the
    // loaded models predict alike row for row.
    def predictions(m: CADSModel) = m.transform(data).select("prediction").collect().toSeq
    assertEquals(predictions(model), predictions(loaded))
  }
}
