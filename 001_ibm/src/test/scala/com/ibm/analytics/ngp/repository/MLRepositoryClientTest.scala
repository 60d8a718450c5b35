/*
 * Exercises the repository client end to end against an in-process stub server: authorizing by
 * credentials and by token, saving Spark pipelines and fitted models, listing them, loading them
 * by id and by version, versioning on repeated saves, and removal. The companion object holds
 * lazily built fixtures (the server, a local Spark session and a four-row review frame) that every
 * test shares, and the server is stopped once after all tests. Two more tests check that
 * CompressionUtil keeps relative folders in a tar and refuses to extract an entry whose path
 * climbs out of the target directory.
 */
package com.ibm.analytics.ngp.repository

import java.io.{File, FileOutputStream, IOException}
import java.nio.file.Files

import com.ibm.analytics.ngp.repository.swagger.client.ApiException
import com.ibm.analytics.ngp.repository.util.CompressionUtil
import org.apache.commons.compress.archivers.tar.{TarArchiveEntry, TarArchiveOutputStream}
import org.apache.spark.ml.classification.LogisticRegression
import org.apache.spark.ml.feature.{HashingTF, Tokenizer}
import org.apache.spark.ml.{Pipeline, PipelineModel}
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.{AfterClass, Test}
import stubs.RepositoryServer

import scala.util.{Failure, Success}

object MLRepositoryClientTest {
  /**
   * Port 0 lets the stub pick a free port, which the tests reach through server.base; the map
   * holds the one user the stub accepts, and the server starts on first use.
   */
  lazy val server: RepositoryServer = new RepositoryServer(0, Map("user" -> "secret")).start()

  /**
   * The session is built from the conf of any SparkContext already running, local with two
   * threads, so all tests share one context.
   */
  lazy val spark: SparkSession = SparkSession.builder.config(
    SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")).getConf).getOrCreate()

  /**
   * A def, so each call builds a new frame; ratings 4 and 5 carry label 1.0 and ratings 1 and 2
   * label 0.0, giving the logistic regression two classes to learn.
   */
  def reviews: DataFrame = spark.createDataFrame(Seq((5.0, "great and good", 1.0), (1.0, "bad and poor", 0.0),
    (4.0, "good value", 1.0), (2.0, "poor quality", 0.0))).toDF("rating", "review", "label")

  /**
   * Each call returns a new client that is already authorized; the assertion fails the calling
   * test at once if authorization does not succeed.
   */
  def client(): MLRepositoryClient = {
    val c = MLRepositoryClient(server.base, new MLApiInvoker)
    assertTrue(c.authorize("user", "secret").isSuccess)
    c
  }

  /**
   * Comparing the prediction column of two models on the same four rows is how the tests check
   * that a loaded model behaves like the one that was saved.
   */
  def predictions(model: PipelineModel): Seq[Double] =
    model.transform(reviews).select("prediction").collect().map(_.getDouble(0)).toSeq

  @AfterClass def stop(): Unit = server.stop()
}

class MLRepositoryClientTest {
  import MLRepositoryClientTest._

  @Test
  def authorizeTradesCredentialsForAToken(): Unit = {
    // Without authorize, listing must fail with a 401, and a wrong password must fail with the
    // AuthorizationFailed type that belongs to this client instance.
    val anonymous = MLRepositoryClient(server.base, new MLApiInvoker)
    anonymous.pipelines().all() match {
      case Failure(ApiException(401, _)) =>
      case other => fail(s"unauthorized list gave $other")
    }
    anonymous.authorize("user", "wrong") match {
      case Failure(e: anonymous.AuthorizationFailed) =>
      case other => fail(s"bad credentials gave $other")
    }
    // A token obtained by another, authorized client can be handed straight to authorize, and
    // listing then succeeds.
    val token = client().tokenApi.generateToken("user", "secret").get
    anonymous.authorize(token)
    assertTrue(anonymous.pipelines().all().isSuccess)
  }

  @Test
  def saveListLoadAndRemovePipelinesAndModels(): Unit = {
    val repo = client()
    val pipeline = new Pipeline().setStages(Array(new Tokenizer().setInputCol("review").setOutputCol("words"),
      new HashingTF().setInputCol("words").setOutputCol("features"), new LogisticRegression().setMaxIter(5)))
    val model = pipeline.fit(reviews)

    // The pipeline is saved first, so its uid is the one that the model's save later reuses.
    val savedPipeline = repo.pipelines().create(SparkArtifact.get(pipeline)).get
    val pipelineId = savedPipeline.uid
    // the model's pipeline has the same name, so the repository answers 409 and the client reuses it
    val savedModel = repo.models().create(SparkArtifact.get(model, reviews)).get
    assertEquals(pipelineId, savedModel.pipelineArtifact().get.uid)
    assertEquals(Seq(pipelineId), repo.pipelines().all().get.map(_.uid))
    assertEquals(Seq(savedModel.uid), repo.models().all().get.map(_.uid))

    val versionId = savedModel.meta().prop(MetaNames.VERSION).get
    // The latest model fetched by uid and the model fetched by explicit version must both carry
    // the same version and load into a model with the original uid and the same predictions.
    for (found <- Seq(repo.models().get(savedModel.uid).get, repo.models().version(savedModel.uid, new ArtifactVersionString(versionId)).get)) {
      assertEquals(versionId, found.meta().prop(MetaNames.VERSION).get)
      val loaded = found.asInstanceOf[SparkPipelineModelLoader].modelInstance().get
      assertEquals(model.uid, loaded.uid)
      assertEquals(predictions(model), predictions(loaded))
    }

    val pipelineVersion = repo.pipelines().get(pipelineId).get.meta().prop(MetaNames.VERSION).get
    // Refitting the pipeline loaded by version on the same rows must reproduce the original
    // model's predictions, after its stages are shown to keep their uids.
    val loadedPipeline = repo.pipelines().version(pipelineId, new ArtifactVersionString(pipelineVersion)).get
      .asInstanceOf[SparkPipelineLoader].pipelineInstance().get
    assertEquals(pipeline.getStages.map(_.uid).toSeq, loadedPipeline.getStages.map(_.uid).toSeq)
    assertEquals(predictions(model), predictions(loadedPipeline.fit(reviews)))
    // saved again, the model has two versions
    val secondVersion = repo.models().create(SparkArtifact.get(model, reviews)).get.meta().prop(MetaNames.VERSION).get
    assertEquals(Seq(versionId, secondVersion), repo.models().versions(savedModel.uid).get.map(_.version))
    // and its pipeline one for each of the three saves
    val pipelineVersions = repo.pipelines().versions(pipelineId).get.map(_.version)
    // Only the count and membership are checked, so the order in which the pipeline versions are
    // listed does not matter.
    assertEquals((3, true), (pipelineVersions.size, pipelineVersions.contains(pipelineVersion)))

    // The model is removed before its pipeline; afterwards both get and versions must fail with
    // ArtifactNotFound for the model, while for the pipeline any failure is accepted and the list
    // must be empty.
    assertTrue(repo.models().remove(savedModel.uid).isSuccess)
    assertTrue(repo.pipelines().remove(pipelineId).isSuccess)
    for (gone <- Seq(repo.models().get(savedModel.uid), repo.models().versions(savedModel.uid))) gone match {
      case Failure(ArtifactNotFound(_)) =>
      case other => fail(s"removed model gave $other")
    }
    assertTrue(repo.pipelines().get(pipelineId).isFailure)
    assertEquals(Seq(), repo.pipelines().all().get)
  }

  @Test
  def aRelativeTarKeepsSameNamedFilesInTheirFolders(): Unit = {
    // Both folders hold a file named data.txt whose content is the folder name, so reading back
    // "x" and "y" from their own folders shows that the same-named files did not overwrite each
    // other.
    val source = Files.createTempDirectory("source")
    for (d <- Seq("x", "y")) Files.write(Files.createDirectories(source.resolve(d)).resolve("data.txt"), d.getBytes)
    val tar = File.createTempFile("relative", ".tar")
    CompressionUtil().createTar(source.toString, tar.toString, false)
    val target = Files.createTempDirectory("target")
    CompressionUtil().extractTar(tar.toString, target.toString)
    assertEquals(Seq("x", "y"), Seq("x", "y").map(d => new String(Files.readAllBytes(target.resolve(d + "/data.txt")))))
  }

  @Test(expected = classOf[IOException])
  def extractTarRefusesAnEntryOutsideTheTarget(): Unit = {
    // A hand-built tar with one one-byte entry named "../escaped.txt"; extracting it into a new
    // directory must throw the IOException that the annotation expects.
    val tar = File.createTempFile("escape", ".tar")
    val out = new TarArchiveOutputStream(new FileOutputStream(tar))
    val entry = new TarArchiveEntry("../escaped.txt")
    entry.setSize(1)
    out.putArchiveEntry(entry)
    out.write('x')
    out.closeArchiveEntry()
    out.close()
    CompressionUtil().extractTar(tar.toString, Files.createTempDirectory("target").toString)
  }
}
