/*
 * Exercises DAG pipelines that are built with DAG.start, append, fork and merge, bound to input
 * data with setBindings, and run by IBMSparkPipeline.fit. The tests check what fit returns for
 * each leaf stage: a DataResult for transformed data, a ModelResult for a fitted estimator, or an
 * ErrorResult when a stage fails or the graph is refused. They also cover plain stage-array
 * pipelines that are saved and loaded, and the Java-collection helpers in Pipelines. Every test
 * shares one local Spark context through the companion object.
 */
package com.ibm.analytics.spark

import java.io.{File, IOException}
import java.nio.file.Files

import com.ibm.analytics.spark.pipeline.IBMSparkPipeline
import com.ibm.analytics.spark.pythonbinding.Pipelines
import com.ibm.analytics.spark.transformer.{DataTransformer, Joiner}
import org.apache.spark.ml.PipelineStage
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.classification.LogisticRegression
import org.apache.spark.ml.feature.{HashingTF, Tokenizer}
import org.apache.spark.sql.{DataFrame, SQLContext}
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

object DAGPipelineTest {
  /**
   * The value is lazy, so Spark starts only when a test first touches it, and getOrCreate reuses a
   * context that another test class has already started.
   */
  lazy val sqlContext: SQLContext = SQLContext.getOrCreate(
    SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")))

  /**
   * Each call makes a new stage with its own uid. The tests rely on this because they key bindings
   * and results by stage. The condition is a Spark SQL expression.
   */
  def filter(condition: String): DataTransformer = DataTransformer((df: DataFrame) => df.filter(condition))

  def reviews: DataFrame = {
    import sqlContext.implicits._
    // The label column holds two rows of each class, so the logistic regression sees both classes
    // when it fits.
    Seq((5.0, "great and good", 1.0), (1.0, "bad and poor", 0.0),
      (4.0, "good value", 1.0), (2.0, "poor quality", 0.0)).toDF("rating", "review", "label")
  }

  /**
   * Each call builds fresh stages. They chain review, then words, then features, and
   * LogisticRegression reads the default features and label columns and adds prediction.
   */
  def reviewStages: Array[PipelineStage] = {
    val tokenizer = new Tokenizer().setInputCol("review").setOutputCol("words")
    val hashingTF = new HashingTF().setInputCol(tokenizer.getOutputCol).setOutputCol("features")
    Array(tokenizer, hashingTF, new LogisticRegression().setMaxIter(5))
  }
}

class DAGPipelineTest {
  import DAGPipelineTest._

  private val data = Utils.createDataFrame(sqlContext, 20)

  @Test
  def forkAndMergeJoinTheBranches(): Unit = {
    val (t1, t2, t3, t4, t5) = (filter("c1 <= 10"), filter("c2 <= 10"), filter("c3 <= 10"), filter("c4 <= 6"), filter("c5 <= 10"))
    // The pair (t4, t5) names the joined inputs in order: t4's output becomes l and t5's output
    // becomes r.
    val t6 = Joiner((l: DataFrame, r: DataFrame) => l.join(r, l("c1") === r("c1")), (t4, t5))
    // The graph is t1 → t2 → {t3, t4}, then t3 → t5, then (t4, t5) → t6. Only the start stage gets
    // a binding. Since t6 is the single leaf, fit gives one result.
    val dag = DAG.start(t1).append(t1, t2).fork(t2, List(t3, t4)).append(t3, t5)
      .merge((t4, t5), t6).setBindings(Map(t1 -> data))

    val results = new IBMSparkPipeline().setStages(dag).fit()
    assertEquals(1, results.size)
    val joined = results.head.asInstanceOf[DataResult]
    assertEquals(t6.uid, joined.stage)
    // rows 0..9 pass t1 and t2; the t4 branch keeps rows 0..3, the t3 -> t5 branch rows 0..6
    assertEquals(4L, joined.data.count())
    assertEquals(20, joined.data.columns.length)
    // copies, as a copied pipeline model makes them, keep the uid and the function
    assertEquals(t6.uid, t6.copy(ParamMap.empty).uid)
    assertEquals(t1.transform(data).count(), t1.copy(ParamMap.empty).transform(data).count())
  }

  @Test
  def everyLeafGivesAResult(): Unit = {
    val (t1, t2, t3) = (filter("c1 <= 10"), filter("c2 <= 5"), filter("c3 <= 8"))
    // The fork leaves two leaves, t2 and t3, so fit returns two results, one keyed by each uid.
    val dag = DAG.start(t1).fork(t1, List(t2, t3)).setBindings(Map(t1 -> data))
    val counts = new IBMSparkPipeline().setStages(dag).fit()
      .map(r => r.stage -> r.asInstanceOf[DataResult].data.count()).toMap
    assertEquals(Map(t2.uid -> 5L, t3.uid -> 7L), counts)
  }

  @Test
  def linearEstimatorGivesAModel(): Unit = {
    val stages = reviewStages
    // stages.tail.zip(stages) pairs each stage with the one before it: (hashingTF, tokenizer),
    // then (lr, hashingTF). Each pair becomes append(previous, next), which yields a straight
    // chain.
    val dag = stages.tail.zip(stages).foldLeft(DAG.start(stages.head))((d, s) => d.append(s._2, s._1))
      .setBindings(Map(stages.head -> reviews))
    val results = new IBMSparkPipeline().setStages(dag).fit()
    // The leaf is an estimator, so its result carries the fitted transformer instead of data.
    val model = results.head.asInstanceOf[ModelResult]
    assertEquals(stages.last.uid, model.stage)
    assertTrue(model.transformer.transform(reviews).columns.contains("prediction"))
  }

  @Test
  def failuresComeBackAsErrorResults(): Unit = {
    val (t1, bad) = (filter("c1 <= 10"), filter("missing_column <= 10"))
    // The filter on an absent column fails inside the pipeline, and fit returns that failure as a
    // result instead of throwing.
    val failing = DAG.start(t1).append(t1, bad).setBindings(Map(t1 -> data))
    val error = new IBMSparkPipeline().setStages(failing).fit()
    assertEquals(1, error.size)
    assertTrue(error.head.isInstanceOf[ErrorResult])

    val stages = reviewStages
    // Here the tokenizer forks to both hashingTF and LogisticRegression. This graph holds an
    // estimator but is not a single chain, and the pipeline refuses it with an
    // IllegalStageException.
    val nonLinear = DAG.start(stages(0)).fork(stages(0), List(stages(1), stages(2))).setBindings(Map(stages(0) -> reviews))
    val refused = new IBMSparkPipeline().setStages(nonLinear).fit().head.asInstanceOf[ErrorResult]
    assertTrue(refused.error.isInstanceOf[IllegalStageException])
  }

  @Test
  def saveAndLoadRoundTripsAndRefusesToOverwrite(): Unit = {
    // The path sits inside a fresh temporary directory and does not exist yet, so the first save
    // succeeds.
    val path = new File(Files.createTempDirectory("pipeline").toFile, "p").getPath
    val pipeline = new IBMSparkPipeline().setStages(reviewStages)
    pipeline.save(path)
    val loaded = IBMSparkPipeline.load(path)
    assertEquals(pipeline.uid, loaded.uid)
    assertTrue(loaded.fit(reviews).transform(reviews).columns.contains("prediction"))

    // A second plain save to the same path must throw IOException. Only writer.overwrite replaces
    // the saved pipeline.
    try { pipeline.save(path); fail("saved over an existing pipeline") }
    catch { case _: IOException => }
    pipeline.writer.overwrite.save(path)
    assertEquals(pipeline.uid, IBMSparkPipeline.load(path).uid)
  }

  @Test
  def pythonHelpersConvertJavaCollections(): Unit = {
    val (t1, t2) = (filter("c1 <= 3"), filter("c2 <= 3"))
    val stages = Pipelines.toList(List[PipelineStage](t1, t2).asJava)
    // The Java list starts both stages as separate roots. Each root is bound to data and is also a
    // leaf, so the results hold both uids.
    val dag = Pipelines.getDAG.start(stages).setBindings(Pipelines.toScalaMap(Map[PipelineStage, DataFrame](t1 -> data, t2 -> data).asJava))
    val results = Pipelines._to_Java_List(Pipelines.getIBMSparkPipeline().setStages(dag).fit())
    assertEquals(Set(t1.uid, t2.uid), results.asScala.map(_.stage).toSet)
    // toTuple2 turns a two-element Java list into a pair in the same order.
    assertEquals((t1, t2), Pipelines.toTuple2(List(t1, t2).asJava))
  }
}
