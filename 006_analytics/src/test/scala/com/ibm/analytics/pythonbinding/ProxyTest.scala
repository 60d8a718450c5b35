/*
 * Runs a CADS fit in which the learner, a feature transformer, the evaluator and the iteration
 * hook are Scala objects implementing the Python-side traits, each wrapped in its proxy class. The
 * features column is dropped from the data, so the assembler proxy must rebuild it before the
 * learner can train.
 */
package com.ibm.analytics.pythonbinding

import com.ibm.analytics.AnalyticsTestData._
import com.ibm.analytics.{History, Learner}
import com.ibm.analytics.cads.CADSEstimator
import org.apache.spark.ml.classification.{LogisticRegression, LogisticRegressionModel}
import org.apache.spark.ml.feature.VectorAssembler
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.StructType
import org.junit.Assert._
import org.junit.Test

import scala.collection.mutable.ArrayBuffer

/** Plays the Python side: objects that implement the Python* traits, as the py4j callbacks would. */
object PythonSide {
  /**
   * Delegates to a VectorAssembler that builds features from x1 and x2 and reports its uid and
   * output schema.
   */
  val assembler: PythonTransformer = new PythonTransformer {
    private val va = new VectorAssembler().setInputCols(Array("x1", "x2")).setOutputCol("features")
    def uid(): String = va.uid
    def transform(df: DataFrame): DataFrame = va.transform(df)
    def transformSchema(schema: StructType): StructType = va.transformSchema(schema)
  }

  def logistic(lr: LogisticRegression): PythonEstimator = new PythonEstimator {
    def uid(): String = lr.uid
    def fit(df: DataFrame): PythonModel = model(lr.fit(df))
    // copy wraps a copy of the regression, so param maps applied through the proxy reach the Spark
    // estimator.
    def copy(paramMap: ParamMap): PythonEstimator = logistic(lr.copy(paramMap))
  }

  def model(m: LogisticRegressionModel): PythonModel = new PythonModel {
    def uid(): String = m.uid
    def transform(df: DataFrame): DataFrame = m.transform(df)
    def transformSchema(schema: StructType): StructType = m.transformSchema(schema)
  }

  val accuracy: PythonEvaluator = new PythonEvaluator {
    def uid(): String = "accuracy"
    // The share of rows whose prediction equals label, e.g. 57 of 60 gives 0.95. An empty frame
    // gives 0.0 / 0, which is NaN.
    def evaluate(df: DataFrame): Double = df.filter("prediction = label").count().toDouble / df.count()
  }
}

class ProxyTest {
  import PythonSide._

  @Test
  def cadsFitsThroughThePythonProxies(): Unit = {
    val seen = ArrayBuffer[(Int, Int)]()
    val hook = IterationProxy.toIterationHookProxy(new IterationNotifiable {
      def notify(num: Int, histories: java.util.List[History]): Unit = seen += num -> histories.size
    })
    val learner = Learner("python", new EstimatorProxy(logistic(new LogisticRegression())), Helper.noneOption())
    val data = labelled(60).drop("features")
    // The learner list makes a round trip through the Java list helpers before it is set.
    val model = CADSEstimator().setLearners(Helper.javaToScalaList(Helper.scalaToJavaList(Seq(learner))))
      .setCombinatorialTransformers(Seq(new TranformationProxy(assembler)))
      .setEvaluator(new EvaluatorProxy(accuracy)).setTarget(target).setInitialSampleSize(20)
      .withIterationHook(hook).fit(data)

    // One history per round, since there is one learner, over four rounds.
    assertEquals(Seq(1 -> 1, 2 -> 1, 3 -> 1, 4 -> 1), seen)
    assertEquals(0L, model.transform(data).filter("prediction != label").count())
  }
}
