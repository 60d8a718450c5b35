/*
 * Wraps Spark ML pipelines and fitted pipeline models as repository artifacts that can be streamed
 * out and loaded back. Each artifact's reader saves the Spark object to a temporary directory,
 * tars and gzips it, deletes the directory and the tar, and opens the resulting .tar.gz file. The
 * archive path is kept so that later reads reuse it. The loader traits run the reverse path: they
 * copy a reader's stream to a temporary .tar.gz, unpack it into a temporary directory, pass that
 * directory to a callback such as Pipeline.read.load, and then delete the temporary files.
 */
package com.ibm.analytics.ngp.repository

import java.io.{BufferedInputStream, FileInputStream, InputStream}
import java.nio.file.{Files, Path, Paths}

import com.ibm.analytics.ngp.repository.util.CompressionUtil

import scala.util.{Success, Try}
import org.apache.commons.io.FileUtils
import org.apache.spark.ml.param.{Param, ParamMap, ParamPair}
import org.apache.spark.ml.{Pipeline, PipelineModel}
import org.apache.spark.sql.DataFrame

object SparkArtifact {

  private[repository] val compressionUtil = CompressionUtil()

  def get(pipeline: Pipeline): SparkPipelineArtifact = new SparkPipelineArtifact(pipeline)

  def get(pipelineModel: PipelineModel, trainingData: DataFrame): SparkPipelineModelArtifact = {
    new SparkPipelineModelArtifact(pipelineModel, trainingData)
  }
}

class SparkPipelineArtifact(mlPipeline: Pipeline) extends PipelineArtifact {

  val compressionUtil = CompressionUtil()

  /**
   * The param's parent is the pipeline, so the id travels inside the pipeline's ParamMap: copy
   * sets it, and uid returns null until a copy has set it.
   */
  private val artifactGuidParam = new Param[String](mlPipeline, "artifactGUID", "ID of the artifact in ML repository")

  /**
    * Returns unique artifact ID.
    */
  override def uid: String = mlPipeline.extractParamMap().get(artifactGuidParam).orNull

  /**
    * Returns default artifact metadata.
    */
  override def meta(): MetaProps = MetaProps(
      Map(
        MetaNames.RUNTIME -> "spark-2.0",
        MetaNames.PIPELINE_TYPE -> "sparkml-pipeline-2.0"))

  override def name(): String = mlPipeline.uid

  class SparkPipelineReader(mlPipeline: Pipeline) extends ArtifactReader {

    var archivePath: Option[Path] = None

    override def read(): Try[InputStream] = openStream()

    override def close(): Unit = {
      // Only the archive file is deleted. Resetting to None makes the next read build a fresh
      // archive.
      archivePath.map(Files.deleteIfExists(_))
      archivePath = None
    }

    /**
     * The steps are chained through Try: save into a fresh temp directory, then compress, then
     * delete the directory. The directory is removed only after saving and compressing have both
     * succeeded.
     */
    private def savePipelineArchive(): Try[Path] = {
      val tempDir = Files.createTempDirectory("pipeline")
      Try(mlPipeline.write.overwrite().save(tempDir.toString))
        .flatMap(_ => compressArtifact(tempDir))
        .flatMap(archivePath => Try(FileUtils.deleteDirectory(tempDir.toFile)).flatMap(_ => Success(archivePath)))
    }

    /**
     * The returned path is built by appending .gz to the tar name, for example
     * pipeline_content123.tar becomes pipeline_content123.tar.gz. This is where the method expects
     * gzip to have written its output.
     */
    private def compressArtifact(path: Path): Try[Path] = Try {
      val tarFile = Files.createTempFile("pipeline_content", ".tar")
      val gzFile = Paths.get(tarFile.toString + ".gz")

      compressionUtil.createTar(path.toString, tarFile.toString, true)
      compressionUtil.gzip(tarFile.toString)
      Files.delete(tarFile)

      gzFile
    }

    private def openStream(): Try[InputStream] = Try {
      // Only the first read builds the archive, and later reads reopen the same file. Calling .get
      // rethrows a build failure, which the enclosing Try turns into a Failure.
      archivePath = archivePath orElse Some(savePipelineArchive().get)
      new BufferedInputStream(new FileInputStream(archivePath.get.toString))
    }
  }

  /**
   * Lazy and cached, so every reader() call returns the same instance and shares its archivePath.
   */
  lazy private val pipelineReader = new SparkPipelineReader(mlPipeline)

  override def reader(): ArtifactReader = pipelineReader

  override private[repository] def copy(uid: String): PipelineArtifact = {
    val mlPipelineCopy = mlPipeline.copy(ParamMap(ParamPair(artifactGuidParam, uid)))
    new SparkPipelineArtifact(mlPipelineCopy)
  }
}

class SparkPipelineModelArtifact(
  mlPipelineModel: PipelineModel,
  traningData: DataFrame,
  defUid: String = null,
  defPipelineArtifact: PipelineArtifact = null,
  defMeta: MetaProps = MetaProps()) extends ModelArtifact {

  // resolve the training data schema at construction
  traningData.schema

  /**
    * Returns unique artifact ID.
    */
  override def uid: String = defUid

  /**
    * Returns artifact metadata.
    */
  override def meta(): MetaProps =
    // The fixed defaults and the training schema JSON are combined with defMeta through merge, so
    // metadata passed to copy is carried into the result.
    MetaProps(
      Map(
        MetaNames.RUNTIME -> "spark-2.0",
        MetaNames.PIPELINE_TYPE -> "sparkml-pipeline-2.0",
        MetaNames.MODEL_TYPE -> "sparkml-model-2.0",
        MetaNames.TRAINING_DATA_REF -> "{}",
        MetaNames.TRAINING_DATA_SCHEMA -> traningData.schema.json
      )).merge(defMeta)

  override def name(): String = mlPipelineModel.uid

  class SparkPipelineModelReader(mlPipelineModel: PipelineModel) extends ArtifactReader {

    var archivePath: Option[Path] = None

    override def read(): Try[InputStream] = openStream()

    override def close(): Unit = {
      archivePath.map(Files.deleteIfExists(_))
    }

    private def savePipelineArchive(): Try[Path] = {
      val tempDir = Files.createTempDirectory("model")
      Try(mlPipelineModel.write.overwrite().save(tempDir.toString))
        .flatMap(_ => compressArtifact(tempDir))
        .flatMap(archivePath => Try(FileUtils.deleteDirectory(tempDir.toFile)).flatMap(_ => Success(archivePath)))
    }

    private def compressArtifact(path: Path): Try[Path] = Try {
      val tarFile = Files.createTempFile("model_content", ".tar")
      val gzFile = Paths.get(tarFile.toString + ".gz")

      SparkArtifact.compressionUtil.createTar(path.toString, tarFile.toString, true)
      SparkArtifact.compressionUtil.gzip(tarFile.toString)
      Files.delete(tarFile)

      gzFile
    }

    private def openStream(): Try[InputStream] = Try {
      archivePath = archivePath orElse Some(savePipelineArchive().get)
      new BufferedInputStream(new FileInputStream((archivePath.get.toString)))
    }
  }

  lazy private val modelReader = new SparkPipelineModelReader(mlPipelineModel)

  override def reader(): ArtifactReader = modelReader

  /**
    * Returns a pipeline artifact that was used to build this model artifact.
    */
  override def pipelineArtifact(): Try[PipelineArtifact] = Try {
    // The null default does not match the typed pattern, so a model without an explicit pipeline
    // artifact falls back to its parent estimator. A parent that is not a Pipeline makes the cast
    // throw, which surfaces as a Failure.
    this.defPipelineArtifact match {
      case artifact: PipelineArtifact => artifact
      case _ =>
        val mlPipeline: Pipeline = mlPipelineModel.parent.asInstanceOf[Pipeline]
        SparkArtifact.get(mlPipeline)
    }
  }

  /**
   * The metaProps default is the already merged meta(), so a copy that changes only uid keeps the
   * current metadata.
   */
  override private[repository] def copy(
       uid: String = this.uid,
       pipelineArtifact: PipelineArtifact = this.defPipelineArtifact,
       metaProps: MetaProps = this.meta()): ModelArtifact =
    new SparkPipelineModelArtifact(
      mlPipelineModel,
      traningData,
      uid,
      pipelineArtifact,
      metaProps)
}

trait SparkArtifactLoader[ArtifactT] {

  def reader(): ArtifactReader

  /**
   * Given by the content loader trait mixed in beside this one.
   */
  protected def loadContent(contentDir: String): ArtifactT

  protected def load(): Try[ArtifactT] = extractContent(loadContent)

  /**
   * The callback runs while the unpacked directory still exists, so it must finish loading before
   * the directory is deleted. The temp files are removed only when every step succeeds.
   */
  protected def extractContent(callback: (String) => ArtifactT): Try[ArtifactT] = {
    reader()
      .read()
      .flatMap { (inputStream: InputStream) =>
          Try {
            val tempDir = Files.createTempDirectory("artifact")

            // Both temp files already exist once created. Without REPLACE_EXISTING, Files.copy
            // would throw FileAlreadyExistsException.
            val gzFile = Files.createTempFile("artifact_content", ".tar.gz")
            val tarFile = Files.createTempFile("artifact_content", ".tar")

            // The finally block closes the reader's stream even if the copy fails.
            try Files.copy(inputStream, gzFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING)
            finally inputStream.close()

            SparkArtifact.compressionUtil.gunZip(gzFile.toString, tarFile.toString)
            SparkArtifact.compressionUtil.extractTar(tarFile.toString, tempDir.toString)

            val artifactInstance = callback(tempDir.toString)

            Files.delete(tarFile)
            Files.delete(gzFile)

            FileUtils.deleteDirectory(tempDir.toFile)

            artifactInstance
          }
      }
  }
}

trait SparkPipelineLoader extends SparkArtifactLoader[Pipeline] with SparkPipelineContentLoader {
  /**
   * Uses Spark's own reader as the callback instead of the mixed-in loadContent.
   */
  def pipelineInstance(): Try[Pipeline] = extractContent(contentDir => Pipeline.read.load(contentDir))
}

trait SparkPipelineModelLoader extends SparkArtifactLoader[PipelineModel] with SparkPipelineModelContentLoader {
  def modelInstance(): Try[PipelineModel] = extractContent(contentDir => PipelineModel.read.load(contentDir))
}
