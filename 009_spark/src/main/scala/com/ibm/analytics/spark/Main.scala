/*
 * Runs two demonstrations on a local Spark context with two worker threads. The first is a
 * hand-built DAG of filter stages that forks and rejoins in a join, is fed from a generated
 * DataFrame, and prints its first result. The second is a tokenize, hash and logistic-regression
 * pipeline that is saved, reloaded, fitted and applied to reviews read from a CSV file.
 */
package com.ibm.analytics.spark

import com.ibm.analytics.spark.pipeline.IBMSparkPipeline
import com.ibm.analytics.spark.transformer.{DataTransformer, Joiner}

import org.apache.spark.ml.PipelineStage
import org.apache.spark.ml.classification.LogisticRegression
import org.apache.spark.ml.feature.{HashingTF, Tokenizer}
import org.apache.spark.sql.{DataFrame, SQLContext}
import org.apache.spark.{SparkConf, SparkContext}

object Main extends App {

  // Initialize
  val sparkConf   = new SparkConf().setAppName("Main").setMaster("local[2]")
  val sc          = new SparkContext(sparkConf)
  val sqlContext  = new SQLContext(sc)
  val dataFrame   = Utils.createDataFrame(sqlContext, 20) // Helper function to create dataframe for the tests.

  /**
   * Each transformer keeps only rows whose named column is at most 10. They are held in separate
   * values so the same instances can be named again in the DAG calls below.
   */
  var t1 = DataTransformer((df: DataFrame) => {df.filter("c1 <= 10")})
  var t2 = DataTransformer((df: DataFrame) => {df.filter("c2 <= 10")})
  var t3 = DataTransformer((df: DataFrame) => {df.filter("c3 <= 10")})
  var t4 = DataTransformer((df: DataFrame) => {df.filter("c4 <= 10")})
  var t5 = DataTransformer((df: DataFrame) => {df.filter("c5 <= 10")})
  var t6 = DataTransformer((df: DataFrame) => {df.filter("c6 <= 10")})
  var t7 = DataTransformer((df: DataFrame) => {df.filter("c7 <= 10")})
  /**
   * Joins the outputs of t6 and t7 on equal c1 values. Because of the fork, t6's branch has passed
   * the c1–c4 and c6 filters, while t7's has passed the c1–c3, c5 and c7 filters.
   */
  val t8 = Joiner((df1: DataFrame, df2: DataFrame) => {df1.join(df2, df1("c1") === df2("c1"))}, (t6, t7))

  // Create the DAG
  val dag1 = DAG.start(t1).append(t1, t2)
    .append(t2, t3)
    .fork(t3, List(t4, t5)).append(t4, t6).append(t5, t7)
    .merge((t6, t7), t8)
    .setBindings(Map(t1 -> dataFrame))

  // Build and run the pipeline
  val pipeline1 = new IBMSparkPipeline().setStages(dag1)
  /**
   * fit is given no DataFrame because the input reaches the DAG through the binding of t1 above.
   */
  val result1 = pipeline1.fit()

  // Show the data of the first result
  result1.head.asInstanceOf[DataResult].data.show()

  // Saving and loading of a pipeline built from spark.ml stages
  case class Review(rating: Double, review: String, label: Double)
  import sqlContext.implicits._
  /**
   * Each line must have at least three comma-separated fields, with numeric first and third
   * fields; otherwise parsing fails when the data is evaluated.
   */
  val reviews = sc.textFile("src/main/resources/review.csv")
    .map(_.split(","))
    .map(r => Review(r(0).trim.toDouble, r(1), r(2).trim.toDouble))
    .toDF()

  val tokenizer = new Tokenizer().setInputCol("review").setOutputCol("words")
  val hashingTF = new HashingTF().setInputCol(tokenizer.getOutputCol).setOutputCol("features")
  val lr = new LogisticRegression().setMaxIter(10).setRegParam(0.01)
  val pipeline2 = new IBMSparkPipeline().setStages(Array[PipelineStage](tokenizer, hashingTF, lr))

  pipeline2.save("/tmp/pipeline")
  val loadedPipeline2 = IBMSparkPipeline.load("/tmp/pipeline")
  // Review supplies the label column and HashingTF writes features, which are the column names
  // LogisticRegression reads by default.
  loadedPipeline2.fit(reviews).transform(reviews).show()
}
