package com.ibm.analytics

import org.apache.spark.ml.classification.{DecisionTreeClassifier, LogisticRegression}
import org.apache.spark.ml.evaluation.MulticlassClassificationEvaluator
import org.apache.spark.ml.linalg.Vectors
import org.apache.spark.sql.{DataFrame, SQLContext}
import org.apache.spark.{SparkConf, SparkContext}

/** A small two-class data set and the learners the tests of 006_analytics fit on it. */
object AnalyticsTestData {
  lazy val sqlContext: SQLContext = SQLContext.getOrCreate(
    SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")))

  val target = Target("prediction", "label")

  /** `n` rows, half of each class; the class is 1 exactly when x1 + x2 > 2. */
  def labelled(n: Int): DataFrame = {
    import sqlContext.implicits._
    (0 until n).map { i =>
      val label = (i % 2).toDouble
      val (x1, x2) = (label * 2 + (i % 7) * 0.1, label * 1.5 + (i % 5) * 0.1)
      (x1, x2, Vectors.dense(x1, x2), label)
    }.toDF("x1", "x2", "features", "label")
  }

  /** Separates the classes. */
  def logistic: Learner = Learner("logistic", new LogisticRegression().setMaxIter(20))

  /** A tree without splits always answers the majority class. */
  def stump: Learner = Learner("stump", new DecisionTreeClassifier().setMaxDepth(0))

  def evaluator(metric: String): MulticlassClassificationEvaluator =
    new MulticlassClassificationEvaluator().setMetricName(metric)
}
