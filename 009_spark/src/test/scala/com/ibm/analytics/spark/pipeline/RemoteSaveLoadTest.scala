/*
 * Round-trips IBMSparkPipeline and PipelineModel through the gitSave/gitLoad and gpfsSave/gpfsLoad
 * methods that ModelReadWrite's implicits add. It runs them against local HTTP stub servers that
 * the companion object starts once per class. Saved and loaded objects count as the same when
 * their uids match and they give identical predictions on the review data. System properties point
 * the client at the stubs and make it trust the GPFS stub's self-signed certificate, and they are
 * cleared after the class.
 */
package com.ibm.analytics.spark.pipeline

import com.sun.net.httpserver.HttpServer
import org.apache.spark.{SparkConf, SparkContext}
import org.apache.spark.ml.{PipelineModel, PipelineStage}
import org.apache.spark.ml.classification.LogisticRegression
import org.apache.spark.ml.feature.{HashingTF, Tokenizer}
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.junit.{AfterClass, BeforeClass, Test}
import org.junit.Assert._
import stubs.{GitClientServiceStub, GpfsStorageStub, SelfSignedKeystore}

import ModelReadWrite._

/** Saves and loads pipelines and models through the git client service and GPFS stand-ins. */
class RemoteSaveLoadTest {
  import RemoteSaveLoadTest._

  /**
   * This is a def, so each test builds fresh stages with new uids.
   */
  private def pipeline = new IBMSparkPipeline().setStages(Array[PipelineStage](
    new Tokenizer().setInputCol("review").setOutputCol("words"),
    new HashingTF().setInputCol("words").setOutputCol("features"),
    new LogisticRegression().setMaxIter(10).setRegParam(0.01)))

  private def predictions(model: PipelineModel): Seq[Double] =
    model.transform(reviews).select("prediction").collect().map(_.getDouble(0)).toSeq

  /**
   * The stage uids must match in order. Both pipelines are then fitted on the same rows, and their
   * predictions must agree.
   */
  private def assertSamePipeline(saved: IBMSparkPipeline, loaded: IBMSparkPipeline): Unit = {
    assertEquals(saved.getStages.map(_.uid).toSeq, loaded.getStages.map(_.uid).toSeq)
    assertEquals(predictions(saved.fit(reviews)), predictions(loaded.fit(reviews)))
  }

  private def assertSameModel(saved: PipelineModel, loaded: PipelineModel): Unit = {
    assertEquals(saved.uid, loaded.uid)
    assertEquals(predictions(saved), predictions(loaded))
  }

  @Test def gitRoundTripOfPipelineAndModel(): Unit = {
    val p = pipeline
    p.gitSave("flows/reviews")
    assertSamePipeline(p, IBMSparkPipeline.gitLoad("flows/reviews"))

    val model = p.fit(reviews)
    model.gitSave("models/reviews")
    assertSameModel(model, PipelineModel.gitLoad("models/reviews"))
  }

  @Test def gpfsRoundTripOfPipelineAndModel(): Unit = {
    val p = pipeline
    p.gpfsSave("flows/reviews")
    assertSamePipeline(p, IBMSparkPipeline.gpfsLoad("flows/reviews"))

    val model = p.fit(reviews)
    model.gpfsSave("models/a")
    // The save and load calls are crossed here: gpfsSave with PipelineModelUtil.loadGpfs, then
    // saveModelGpfs with gpfsLoad. This checks that both APIs use the same stored form.
    assertSameModel(model, PipelineModelUtil.loadGpfs("models/a"))
    PipelineModelUtil.saveModelGpfs(model, "models/b")
    assertSameModel(model, PipelineModel.gpfsLoad("models/b"))
  }

  @Test def loadingANeverSavedPathFails(): Unit = {
    // Any exception type counts, so the test does not depend on which error the client raises for
    // an absent path.
    assertThrows(classOf[Exception], () => IBMSparkPipeline.gitLoad("never/saved"))
    assertThrows(classOf[Exception], () => IBMSparkPipeline.gpfsLoad("never/saved"))
    assertThrows(classOf[Exception], () => PipelineModelUtil.loadGpfs("never/saved"))
  }
}

object RemoteSaveLoadTest {
  /**
   * These are the properties that startStandIns sets, listed so stopStandIns can clear each one
   * for later test classes.
   */
  private val settings = Seq("gitClientService.url", "gpfs.url", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword")
  private var servers: Seq[HttpServer] = Nil
  var reviews: DataFrame = _

  @BeforeClass def startStandIns(): Unit = {
    SparkContext.getOrCreate(new SparkConf().setMaster("local[2]").setAppName("RemoteSaveLoadTest"))
    val spark = SparkSession.builder.getOrCreate()
    reviews = spark.createDataFrame(Seq(
      ("a great and moving film", 1.0), ("great acting, great story", 1.0), ("moving and fun", 1.0),
      ("a dull and boring film", 0.0), ("boring story, bad acting", 0.0), ("bad and dull", 0.0)))
      .toDF("review", "label")

    // the GPFS stand-in's key and certificate, which the client is told to trust
    val keystore = SelfSignedKeystore.create("gpfs")

    // Port 0 lets the OS pick a free port, which is then read back through getAddress.getPort when
    // the URLs are built.
    val git = GitClientServiceStub.start(0)
    val gpfs = GpfsStorageStub.start(0, keystore, "changeit")
    servers = Seq(git, gpfs)
    System.setProperty("gitClientService.url", s"http://127.0.0.1:${git.getAddress.getPort}/gitClientService")
    System.setProperty("gpfs.url", s"https://127.0.0.1:${gpfs.getAddress.getPort}/tenant/data/")
    // The JVM's default SSL context reads the trust store properties when it is first created, so
    // they must be set before any HTTPS call to the GPFS stub.
    System.setProperty("javax.net.ssl.trustStore", keystore)
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
  }

  @AfterClass def stopStandIns(): Unit = {
    // stop(0) shuts each server down without waiting for exchanges that are still in progress.
    servers.foreach(_.stop(0))
    settings.foreach(System.clearProperty)
  }
}
