/*
 * Maps local model and pipeline artifacts onto repository REST calls, and maps REST outputs back
 * into artifacts. MLRepositoryClient builds one MLRepositoryApi over the base path and hands it to
 * a ModelCollection and a PipelineCollection. Implicit ArtifactMapper instances turn artifacts
 * into request payloads. ModelAdapter and PipelineAdapter wrap outputs as artifacts whose content
 * is fetched on demand through ContentReader. Creating a model runs in a fixed order: create its
 * pipeline if the pipeline has no uid, create the model record, create a version, resolve the
 * version href back to an artifact, then upload content. MLApiInvoker adds a raw stream download,
 * which MLRepositoryApi uses for content hrefs on the base host.
 */
package com.ibm.analytics.ngp.repository

import java.io.InputStream
import java.net.URL

import com.fasterxml.jackson.databind.ObjectMapper
import com.ibm.analytics.ngp.repository.api.RepositoryApi
import com.ibm.analytics.ngp.repository.model._
import com.ibm.analytics.ngp.repository.swagger.client.{ApiException, ApiInvoker}
import com.sun.jersey.api.client.{ClientResponse, WebResource}
import org.slf4j.LoggerFactory

import scala.collection.immutable.{HashMap, Seq}
import scala.util.{Failure, Success, Try}

/**
  * To create an instance of the Repository Client please use the factory [[MLRepositoryClient]]
  */
object MLRepositoryClient {
  /**
   * Both defaults can be left out: the shared MLApiInvoker singleton is used, and a null
   * authorization path makes authorizationBasePath fall back to defBasePath.
   */
  def apply(defBasePath: String, defApiInvoker: MLApiInvoker = MLApiInvoker, defAuthorizationBasePath: String = null): MLRepositoryClient =
    new MLRepositoryClient(defBasePath, defApiInvoker, defAuthorizationBasePath)
}

/**
 * Thrown inside the collections' Try blocks when a lookup returns None, so callers receive it as a
 * Failure and not as a thrown exception.
 */
case class ArtifactNotFound(message: String) extends RuntimeException(message)

/**
  * The entry point to the Repository client API. To create an instance of the Repository Client
  * use the factory provided in the companion object [[MLRepositoryClient]]
  */
class MLRepositoryClient(defBasePath: String,
                         defApiInvoker: MLApiInvoker = MLApiInvoker,
                         defAuthorizationBasePath: String = null) extends MLRepository with MLAuthorization {

  @transient private lazy val logger = LoggerFactory.getLogger(this.getClass)

  implicit val client = this

  /**
   * A null authorization path means the authorization endpoints share the repository host.
   */
  private[repository] def authorizationBasePath: String = if (defAuthorizationBasePath == null) defBasePath else defAuthorizationBasePath

  private[repository] def apiInvoker = defApiInvoker

  /**
   * Client-level metadata is always an empty MetaProps wrapped in Success.
   */
  override def meta(): Try[MetaProps] = Success(MetaProps())

  /**
   * This single API instance is shared by both collections, every adapter and every ContentReader
   * they create. It must be initialised before the collections below.
   */
  private val repositoryApi = new MLRepositoryApi(defBasePath, defApiInvoker)

  private val modelCollection = new ModelCollection(defBasePath, repositoryApi)
  private val pipelineCollection = new PipelineCollection(defBasePath, repositoryApi)

  def pipelines(): ArtifactCollection[PipelineArtifact] = pipelineCollection

  def models(): ArtifactCollection[ModelArtifact] = modelCollection

  /**
   * Wraps a bare version guid so it can be passed wherever an ArtifactVersion is expected.
   */
  class ArtifactVersionString(s: String) extends ArtifactVersion {
    def version: String = s
  }

  implicit def string2ArtifactVersion(s:String):ArtifactVersion = new ArtifactVersionString(s)

  /**
   * Type class giving two payloads per artifact type: DataT for the artifact record and
   * VersionDataT for one of its versions.
   */
  trait ArtifactMapper[A,DataT,VersionDataT] {
    def inputData(artifact: A) : DataT
    def versionInputData(artifact: A) : VersionDataT
  }

  /**
   * Callers supply all three type parameters explicitly, so implicit search resolves exactly the
   * model or the pipeline mapper.
   */
  object InputMapper {
    def map[A,DataT,VersionDataT](artifact: A)
                                 (implicit mapper : ArtifactMapper[A,DataT,VersionDataT]) : DataT = {
      mapper.inputData(artifact)
    }

    def mapVersion[A,DataT,VersionDataT](artifact: A)
                                        (implicit mapper : ArtifactMapper[A,DataT,VersionDataT]) : VersionDataT = {
      mapper.versionInputData(artifact)
    }
  }

  /**
   * Preconditions for inputData: the model's pipelineArtifact must be a Success, and that
   * pipeline's meta must hold PIPELINE_VERSION_HREF. Otherwise get throws. A missing type or
   * runtime becomes an empty string, and both schemas are sent empty.
   */
  implicit val modelArtifact2inputData = new ArtifactMapper[ModelArtifact,ModelInput,ModelVersionInput] {
    def inputData(modelArtifact: ModelArtifact) = {
      val pipelineArtifact = modelArtifact.pipelineArtifact.get
      val meta = modelArtifact.meta
      ModelInput(
        name = modelArtifact.name,
        description = "",
        pipelineVersionHref = pipelineArtifact.meta.prop(MetaNames.PIPELINE_VERSION_HREF).get,
        `type` = meta.prop(MetaNames.MODEL_TYPE).getOrElse(""),
        runtimeEnvironment = meta.prop(MetaNames.RUNTIME).getOrElse(""),
        inputSchema = Map(),
        outputSchema = Map()
      )
    }
    def versionInputData(modelArtifact: ModelArtifact) = {
      val meta = modelArtifact.meta
      // A fresh Jackson mapper parses three JSON trees on each call. A TRAINING_DATA_SCHEMA meta
      // value must be valid JSON, or readTree throws. Without that value the schema defaults to an
      // empty object.
      val mapper = new ObjectMapper()
      val emptyHash = mapper.readTree("{}")
      val trainingDataRef = mapper.readTree( """{"path":""}""")
      val trainingDataSchema = modelArtifact.meta.prop(MetaNames.TRAINING_DATA_SCHEMA).map(mapper.readTree(_)).getOrElse(emptyHash)
      // The training data connection is a fixed JSON object holding an empty path, and model
      // metrics are always an empty object.
      new ModelVersionInput(
        trainingData = ModelTrainingData(
          schema = trainingDataSchema,
          connection = trainingDataRef
        ),
        modelMetrics = emptyHash
      )
    }
  }

  /**
   * The pipeline payload takes the name plus optional type and runtime. PARENT_VERSION becomes
   * null when it is absent, because of orNull.
   */
  implicit val pipelineArtifact2inputData = new ArtifactMapper[PipelineArtifact,PipelineInput,PipelineVersionInput] {
    def inputData(pipelineArtifact: PipelineArtifact) = {
      val meta = pipelineArtifact.meta
      PipelineInput(
        name = pipelineArtifact.name,
        description = "",
        `type` = meta.prop(MetaNames.PIPELINE_TYPE).getOrElse(""),
        runtimeEnvironment = meta.prop(MetaNames.RUNTIME).getOrElse("")
      )
    }
    def versionInputData(pipelineArtifact: PipelineArtifact) = {
      val meta = pipelineArtifact.meta
      PipelineVersionInput(
        parentVersionHref = meta.prop(MetaNames.PARENT_VERSION).orNull,
        inputSchema = Map(),
        outputSchema = Map()
      )
    }
  }

  /**
   * Holds at most one open stream. read closes the previous stream before downloading a new one,
   * and remembers the new stream only on success. After a failed read, entity is None.
   */
  case class ContentReader(contentHref:String, repositoryApi:MLRepositoryApi) extends ArtifactReader {
    val apiInvoker = repositoryApi.apiInvoker
    val basePath = repositoryApi.basePath
    var entity : Option[InputStream] = None

    override def read() : Try[InputStream] = {
      close
      val result = download
      entity = result.toOption
      result
    }
    override def close() : Unit = {
      // Does nothing when no stream has been read. Otherwise it closes the remembered stream.
      entity.map( is => is.close)
    }
    // --- Implementation
    private def download() : Try[InputStream] = {
      repositoryApi.downloadArtifactContent(contentHref)
    }
  }

  /**
   * Each call to artifact builds a new anonymous ModelArtifact. The version guid and a
   * ContentReader exist only when a version output is given. Without one, meta lacks VERSION and
   * reader returns null. pipelineArtifact issues a fresh request by version href on every call.
   */
  case class ModelAdapter(modelOutput:ModelOutput, modelVersionOutputOpt: Option[ModelVersionOutput], client:MLRepositoryClient) {
    val repositoryApi = client.repositoryApi
    def artifact() : ModelArtifact = {
      new ModelArtifact with SparkPipelineModelLoader {
        override def uid: String = modelOutput.metadata.guid
        override def name(): String = modelOutput.entity.name
        override def meta(): MetaProps = metaProps
        override def reader(): ArtifactReader = contentReader
        override def pipelineArtifact(): Try[PipelineArtifact] = client.pipelines().version(modelOutput.entity.pipelineVersion.href)
        override def copy(uid: String, pipelineArtifact: PipelineArtifact, metaProps: MetaProps): ModelArtifact = ???

        // Must stay above metaProps: anonymous-class vals initialise in order, and metaProps reads
        // versionProps during construction.
        private val (versionProps,contentReader) = modelVersionOutputOpt match {
          case Some(versionOutput) =>
            (
              new MetaProps(
                Map(
                  MetaNames.VERSION -> versionOutput.metadata.guid
                )
              ),
              ContentReader(versionOutput.entity.contentHref,repositoryApi)
            )
          case _ => (MetaProps(),null)
        }
        // For example, with a version guid v1 the resulting meta holds CREATION_TIME, MODEL_TYPE,
        // RUNTIME and VERSION -> v1.
        private val metaProps = new MetaProps(
          Map(
            MetaNames.CREATION_TIME -> modelOutput.metadata.createdAt.toString,
            MetaNames.MODEL_TYPE -> modelOutput.entity.`type`,
            MetaNames.RUNTIME -> modelOutput.entity.runtimeEnvironment
          )
        ).merge(versionProps)
      }
    }
  }

  /**
   * Same structure as ModelAdapter, but it also records the version href as PIPELINE_VERSION_HREF.
   * That value is what the model mapper reads to link a new model to this pipeline version.
   */
  case class PipelineAdapter(pipelineOutput: PipelineOutput, pipelineVersionOutputOpt:Option[PipelineVersionOutput], repositoryApi:MLRepositoryApi) {
    def artifact() : PipelineArtifact = {
      new PipelineArtifact with SparkPipelineLoader {
        override def uid: String = pipelineOutput.metadata.guid
        override def name: String = pipelineOutput.entity.name
        override def meta: MetaProps =  metaProps
        override def reader(): ArtifactReader = contentReader
        override def copy(uid: String): PipelineArtifact = ???

        private val (versionProps,contentReader) = pipelineVersionOutputOpt match {
          case Some(versionOutput) =>
            (
              new MetaProps(
                Map(
                  MetaNames.VERSION -> versionOutput.metadata.guid,
                  MetaNames.PIPELINE_VERSION_HREF -> versionOutput.metadata.href
                )
              ),
              ContentReader(versionOutput.entity.contentHref,repositoryApi)
            )
          case _ => (MetaProps(),null)
        }
        private val metaProps = new MetaProps(
          Map(
            MetaNames.CREATION_TIME -> pipelineOutput.metadata.createdAt.toString,
            MetaNames.PIPELINE_TYPE-> pipelineOutput.entity.`type`,
            MetaNames.RUNTIME -> pipelineOutput.entity.runtimeEnvironment
          )
        ).merge(versionProps)
      }
    }
  }

  /**
   * The implicit client lets adapters reach client.pipelines() when a model resolves its pipeline.
   */
  class ModelCollection(basePath: String,repositoryApi: MLRepositoryApi)(implicit client:MLRepositoryClient) extends ArtifactCollection[ModelArtifact] {

    /**
     * Scala regex extractors must match the whole path, and the id class excludes slash. So
     * ".../models/m1" yields m1, while ".../models/m1/versions/v2" fails here and matches only
     * VersionPattern, yielding (m1, v2).
     */
    val ModelPattern = """.*/v2/artifacts/models/([A-Za-z0-9\-]+)""".r
    val VersionPattern = """.*/v2/artifacts/models/([A-Za-z0-9\-]+)/versions/([A-Za-z0-9\-]+)""".r
    /**
     * Parsed once at construction, so a basePath that is not an absolute URL makes the collection
     * fail to build.
     */
    val baseURL = new URL(basePath)

    /**
     * Uses a single list request. Each latest version is rebuilt from its summary (href, guid,
     * contentHref) with null timestamps and no training data, so the artifacts carry only version
     * guid and content link. A None response yields an empty Vector.
     */
    override def all(): Try[Seq[ModelArtifact]] = {
      logger.debug(s"Fetching information about all models")
      Try {
        repositoryApi.getPipelineModels(null) match {
          case Some(array) => {
            array.resources.map { modelOutput =>
              val latestVersionOutputOpt = modelOutput.entity.latestVersion match {
                case metadata:ArtifactVersionMetadata => {
                  Some(
                    ModelVersionOutput(
                      metadata =
                        MetaObjectMetadata(
                          href = metadata.href,
                          guid = metadata.guid,
                          createdAt = null,
                          modifiedAt = null
                        ),
                      entity=ModelVersionOutputEntity(
                        model=ModelVersionOutputEntityModel(
                          guid = modelOutput.metadata.guid,
                          href = modelOutput.metadata.href
                        ),
                        contentHref = metadata.contentHref,
                        trainingData = null,
                        modelMetrics = null
                      )
                    )
                  )
                }
                case _ => {
                  None
                }
              }
              ModelAdapter(modelOutput,latestVersionOutputOpt,client).artifact
            }
          }
          case None => Vector()
        }
      }
    }

    /**
     * Makes two requests: the model, then its latest version by guid. A null latestVersion yields
     * an artifact without VERSION meta and with a null reader.
     */
    override def get(artifactId: String): Try[ModelArtifact] = {
      logger.debug(s"Fetching information about pipeline model: ${artifactId}")
      Try {
        repositoryApi.getPipelineModel(artifactId) match {
          case Some(modelOutput) => {
            val pipelineModelVersion = modelOutput.entity.latestVersion match {
              case metadata:ArtifactVersionMetadata => {
                logger.debug(s" -> latest version: ${metadata.guid}")
                repositoryApi.getPipelineModelVersion(modelId = artifactId, versionId = metadata.guid)
              }
              case null => None
            }
            ModelAdapter(modelOutput,pipelineModelVersion,client).artifact
          }
          case None => {
            logger.debug(s"Model with guid=${artifactId} not found")
            throw new ArtifactNotFound(s"Model with guid=${artifactId} not found")
          }
        }
      }
    }

    /**
     * Returns only version guids, wrapped as ArtifactVersionString.
     */
    override def versions(artifactId: String): Try[Seq[ArtifactVersion]] = Try {
      repositoryApi.getPipelineModelVersions(artifactId, null) match {
        case Some(array) => array.resources.map(versionOutput => new ArtifactVersionString(versionOutput.metadata.guid))
        case None => throw new ArtifactNotFound(s"Model with guid=${artifactId} not found")
      }
    }

    /**
     * The model record is fetched by the guid that the version output points to, not by
     * artifactId. A missing version or a missing model both become ArtifactNotFound.
     */
    override def version(artifactId: String, ver: ArtifactVersion): Try[ModelArtifact] = {
      logger.debug(s"Fetching information about model version: ${artifactId}, ${ver.version}")
      Try {
        repositoryApi.getPipelineModelVersion(modelId = artifactId, ver.version) match {
          case Some(modelVersionOutput) => {
              val modelId = modelVersionOutput.entity.model.guid
              repositoryApi.getPipelineModel(modelId) match {
                case Some(modelOutput) => ModelAdapter(modelOutput,Some(modelVersionOutput),client).artifact
                case None => throw new ArtifactNotFound(s"Model with guid=${modelId} not found")
              }
          }
          case None => throw new ArtifactNotFound(s"Model with guid=${artifactId} not found")
        }
      }
    }

    override def version(artifactVersionHref: String): Try[ModelArtifact] = {
      val url = new URL(artifactVersionHref)
      if (baseURL.getHost() != url.getHost()) {
        Failure(new IllegalArgumentException(s"The artifact version href: ${artifactVersionHref} is not within the client host: ${basePath}"))
      } else {
        url.getPath() match {
          case VersionPattern(modelId,versionId) => {
            version(modelId,versionId)
          }
          case _ => Failure(new IllegalArgumentException(s"Unexpected artifact version href: ${artifactVersionHref} format"))
        }
      }
    }

    override def remove(artifactId: String): Try[Unit] = Try {
      repositoryApi.deletePipelineModel(artifactId)
    }

    /**
     * A model with a uid skips record creation and only gets a new version. Without a uid, its
     * pipeline is created first when the pipeline also lacks a uid, so the model input can read
     * the pipeline version href.
     */
    override def create(artifact: ModelArtifact): Try[ModelArtifact] = {
      logger.debug(s"Creating a new pipeline model: ${artifact.name}")
      Try {
        val resolved = if (artifact.uid == null) {
          artifact.pipelineArtifact match {
            case Success(pipelineArtifact) => {
              if (pipelineArtifact.uid == null) {
                // Creating the pipeline also creates its version and uploads its content. The
                // returned artifact carries the PIPELINE_VERSION_HREF that createPipelineModel
                // requires.
                val newPipelineArtifact = createPipeline(pipelineArtifact).get
                val withPipeline = artifact.copy(pipelineArtifact = newPipelineArtifact)
                createPipelineModel(withPipeline).get
              } else {
                createPipelineModel(artifact).get
              }
            }
            case Failure(ex) => throw ex
          }
        } else {
          artifact
        }

        // Guards against a resolved artifact whose copy left uid unset, before a version is
        // created under it.
        if (resolved.uid == null) {
          throw new RuntimeException("Internal Error: Model without ID")
        } else {
          createPipelineModelVersion(resolved).get
        }
      }.recover {
        case e:Exception => {
          logger.error(s"Error in pipeline model creation",e)
          throw e
        }
      }
    }           // create

    // --- Implementation

    private def createPipeline(pipelineArtifact:PipelineArtifact):Try[PipelineArtifact] = {
      // Delegates to PipelineCollection.create through the client, so the full pipeline creation
      // sequence runs.
      client.pipelines.create(pipelineArtifact)
    }

    private def createPipelineModel(modelArtifact:ModelArtifact):Try[ModelArtifact] = {
      val modelInput = InputMapper.map[ModelArtifact,ModelInput,ModelVersionInput](modelArtifact)
      // The API reports either a Location string for a new record or a ModelOutput for an existing
      // one. The runtime type picks the case, and both end with a uid copied into the artifact.
      repositoryApi.createPipelineModel(modelInput) match {
        case Some(location:String) => {
          logger.debug(s"New pipeline model created at: ${location}")
          val modelId = location match {
            case ModelPattern(guid) => {
              guid
            }
            // A location that is not a model path cannot yield a guid, so it is reported as a 404.
            case _ => throw new ApiException(404, s"Model at: ${location} not found")
          }
          Success(modelArtifact.copy(uid = modelId))
        }
        case Some(output:ModelOutput) => {
          logger.debug(s"Existing pipeline model found: ${output.metadata.guid}")
          Success(modelArtifact.copy(uid = output.metadata.guid))
        }
        case _ =>  {
          logger.error("Location of the new pipeline model not found")
          throw new ApiException(204, "No artifact location")
        }
      }
    }

    /**
     * The order is needed. The new version's guid is known only by resolving its location through
     * version(href), and the upload needs that guid in VERSION meta. The returned artifact is the
     * server's view of the new version, not the local artifact.
     */
    private def createPipelineModelVersion(modelArtifact:ModelArtifact):Try[ModelArtifact] = Try {
      val modelVersionInput = InputMapper.mapVersion[ModelArtifact,ModelInput,ModelVersionInput](modelArtifact)
      repositoryApi.createPipelineModelVersion(modelId = modelArtifact.uid, modelVersionInput) match {
        case Some(location) => {
          logger.debug(s"New model version created at: ${location}")
          version(location) match {
            case Success(newVersionArtifact) => {
              val modelArtifactWithVersion = modelArtifact.copy(
                metaProps = newVersionArtifact.meta
              )
              uploadPipelineModelContent(modelArtifactWithVersion) match {
                case Success(r) => newVersionArtifact
                case Failure(ex) => throw ex
              }
            }
            case Failure(ex) => throw ex
          }
        }
        case _ => {
          logger.error("Location of the new model version not found")
          throw new ApiException(204, "No artifact location")
        }
      }
    }     // createPipelineModelVersion

    /**
     * Requires VERSION in meta and a reader that can open the local content stream. Any failure
     * surfaces as a Failure to createPipelineModelVersion, which rethrows it.
     */
    private def uploadPipelineModelContent(modelArtifact:ModelArtifact):Try[Unit] = Try {
        val modelId = modelArtifact.uid
        val versionId = modelArtifact.meta.prop(MetaNames.VERSION) match {
          case Some(version) => version
          case _ => throw new RuntimeException(s"Model meta `${MetaNames.VERSION}` not set")
        }
        val contentStream = modelArtifact.reader.read().get
        repositoryApi.uploadPipelineModelVersion(modelId, versionId, contentStream)
        logger.debug(s"Content uploaded for model version created at: ${modelId}, ${versionId}")
    }     // uploadPipelineModelContent

  }

  /**
   * Needs no implicit client: pipeline adapters take the API directly and never resolve other
   * artifacts.
   */
  class PipelineCollection(basePath: String,repositoryApi: MLRepositoryApi) extends ArtifactCollection[PipelineArtifact] {

    val PipelinePattern = """.*/v2/artifacts/pipelines/([A-Za-z0-9\-]+)""".r
    val VersionPattern = """.*/v2/artifacts/pipelines/([A-Za-z0-9\-]+)/versions/([A-Za-z0-9\-]+)""".r
    val baseURL = new URL(basePath)

    /**
     * Mirrors ModelCollection.all: latest versions are rebuilt from list summaries with null
     * timestamps, parent and schemas.
     */
    override def all(): Try[Seq[PipelineArtifact]] = Try {
      repositoryApi.getPipelines(q = null)match {
        case Some(array) => {
          array.resources.map { pipelineOutput =>
            val latestVersionOutputOpt = pipelineOutput.entity.latestVersion match {
              case metadata:ArtifactVersionMetadata => {
                Some(
                  PipelineVersionOutput(
                    metadata = MetaObjectMetadata(
                      href = metadata.href,
                      guid = metadata.guid,
                      createdAt = null,
                      modifiedAt = null
                    ),
                    entity = PipelineVersionOutputEntity(
                      contentHref = metadata.contentHref,
                      parent = null,
                      inputSchema = null,
                      outputSchema = null
                    )
                  )
                )
              }
              case _ => {
                None
              }
            }
            PipelineAdapter(pipelineOutput,latestVersionOutputOpt,repositoryApi).artifact
          }
        }
        case None => Vector()
      }
    }

    /**
     * Two requests: the pipeline, then its latest version by guid. A null latestVersion yields an
     * artifact with no version meta and a null reader.
     */
    override def get(artifactId: String): Try[PipelineArtifact] = Try {
      repositoryApi.getPipeline(artifactId) match {
        case Some(pipelineOutput) => {
          val pipelineVersion = pipelineOutput.entity.latestVersion match {
            case metadata:ArtifactVersionMetadata =>
              repositoryApi.getPipelineVersion(pipelineId = artifactId, versionId = metadata.guid)
            case null => None
          }
          PipelineAdapter(pipelineOutput,pipelineVersion,repositoryApi).artifact
        }
        case None => throw new ArtifactNotFound(s"Pipeline with guid=${artifactId} not found")
      }
    }

    override def versions(artifactId: String): Try[Seq[ArtifactVersion]] = Try {
      repositoryApi.getPipelineVersions(artifactId, null) match {
        case Some(array) => array.resources.map(versionOutput => new ArtifactVersionString(versionOutput.metadata.guid))
        case None => throw new ArtifactNotFound(s"Pipeline with guid=${artifactId} not found")
      }
    }

    /**
     * Fetches the version first, then the pipeline record by artifactId, so either one missing
     * becomes ArtifactNotFound.
     */
    override def version(artifactId: String, ver: ArtifactVersion): Try[PipelineArtifact] = Try {
      repositoryApi.getPipelineVersion(pipelineId = artifactId, ver.version) match {
        case Some(pipelineVersionOutput) => {
          repositoryApi.getPipeline(artifactId) match {
            case Some(pipelineOutput) => PipelineAdapter(pipelineOutput,Some(pipelineVersionOutput),repositoryApi).artifact
            case None => throw new ArtifactNotFound(s"Model with guid=${artifactId} not found")
          }
        }
        case None => throw new ArtifactNotFound(s"Model with guid=${artifactId} not found")
      }
    }

    /**
     * Same host check and whole-path match as the model variant. For example,
     * ".../pipelines/p1/versions/v3" resolves to version("p1", "v3").
     */
    override def version(artifactVersionHref: String): Try[PipelineArtifact] = {
      val url = new URL(artifactVersionHref)
      if (baseURL.getHost() != url.getHost()) {
        Failure(new IllegalArgumentException(s"The artifact version href: ${artifactVersionHref} is not within the client host: ${basePath}"))
      } else {
        url.getPath() match {
          case VersionPattern(pipelineId,versionId) => {
            version(pipelineId,versionId)
          }
          case _ => Failure(new IllegalArgumentException(s"Unexpected artifact version href: ${artifactVersionHref} format"))
        }
      }
    }

    override def remove(artifactId: String): Try[Unit] = Try { repositoryApi.deletePipeline(artifactId)}

    override def create(artifact: PipelineArtifact): Try[PipelineArtifact] = {
      logger.debug(s"Creating a new pipeline: ${artifact.name}")
      Try {
        val pipelineId = artifact.uid match {
          case uid:String => uid
          case null => {
            val pipelineInput = InputMapper.map[PipelineArtifact,PipelineInput,PipelineVersionInput](artifact)
            val pipelineId = repositoryApi.createPipeline(pipelineInput) match {
              case Some(location: String) => {
                logger.debug(s"New pipeline created at: ${location}")
                val pipelineId = location match {
                  case PipelinePattern(guid) => guid
                  case _ => null
                }
                pipelineId
              }
              case Some(output: PipelineOutput) => {
                logger.debug(s"Existing pipeline found: ${output.metadata.guid}")
                output.metadata.guid
              }
              case _ => {
                logger.error("Error while creating pipeline: no location header")
                throw new ApiException(204, "No artifact location")
              }
            }
            pipelineId
          }
        }
        if (pipelineId == null) {
          throw new ApiException(404, "Pipeline not found")
        } else {
          val artifactWithGuid = artifact.copy(uid=pipelineId)

          logger.debug(s"Creating a new version for pipeline: ${pipelineId}")
          // The version payload is mapped from the original artifact, while the content is read
          // from the copy that carries the new guid.
          val pipelineVersionInput = InputMapper.mapVersion[PipelineArtifact,PipelineInput,PipelineVersionInput](artifact)
          repositoryApi.createPipelineVersion(pipelineId = pipelineId, pipelineVersionInput) match {
            case Some(location) => {
              logger.debug(s"New pipeline version created at: ${location}")
              // The version href is resolved back to an artifact to learn its version guid before
              // uploading. That artifact, which also carries PIPELINE_VERSION_HREF, is what create
              // returns.
              version(location) match {
                case Success(newVersionArtifact) => {
                  val versionId = newVersionArtifact.meta.prop(MetaNames.VERSION).get
                  val contentStream = artifactWithGuid.reader.read().get
                  repositoryApi.uploadPipelineVersion(pipelineId = pipelineId, versionId = versionId, contentStream)
                  newVersionArtifact
                }
                case Failure(ex) => throw ex
              }
            }
            case _ => {
              logger.error("Error while creating pipeline version: no location header")
              throw new ApiException(204, "No artifact location")
            }
          }
        }
      }.recover {
        case e:Exception => {
          logger.error(s"Error in pipeline creation", e)
          throw e
        }
      }
    }
  }
}

class MLApiInvoker extends ApiInvoker {

  def downloadFile(host: String,
                   path: String,
                   queryParams: Map[String, String],
                   headerParams: Map[String, String],
                   accept: String = "application/octet-stream"): InputStream = {

    val client = getClient(host)

    // Pairs with null values are dropped, and the rest are escaped and joined. For example, Map(a
    // -> 1, b -> null) gives "?a=1". An empty map still yields a lone "?".
    val querystring = queryParams.filter(k => k._2 != null).map(k => escape(k._1) + "=" + escape(k._2)).mkString("?", "&", "")
    val builder: WebResource#Builder = client.resource(host + path + querystring).accept(accept)

    // Explicit headers go first. A default header is added only when no explicit header has that
    // name and its value is not null.
    headerParams.map(p => builder.header(p._1, p._2))
    defaultHeaders.map(p => {
      if (!headerParams.contains(p._1) && p._2 != null) {
        builder.header(p._1, p._2)
      }
    })

    val response = builder.get(classOf[ClientResponse])

    // A 204 yields null. Other codes in the success range yield the raw entity stream, which the
    // caller must close, or null when there is no body. Any other code throws ApiException with
    // the status and the body text, or "no data".
    response.getStatusInfo().getStatusCode() match {
      case 204 => null
      case code: Int if Range(200, 299) contains code => {
        if (response.hasEntity()) {
          response.getEntityInputStream
        } else {
          null
        }
      }
      case _ => {
        val entity = if(response.hasEntity()) {
          response.getEntity(classOf[String])
        } else {
          "no data"
        }
        throw new ApiException(
          response.getStatusInfo().getStatusCode(),
          entity)
      }
    }
  }
}

/**
 * Shared default instance used by the client, the API and the factory.
 */
object MLApiInvoker extends MLApiInvoker

class MLRepositoryApi(defBasePath: String = "https://ibm-watson-ml.mybluemix.net/",
                      defApiInvoker: MLApiInvoker = MLApiInvoker)
  extends RepositoryApi(defBasePath, defApiInvoker) {

  /**
   * Kept typed as MLApiInvoker so that downloadFile is reachable from this class.
   */
  val mlApiInvoker: MLApiInvoker = defApiInvoker

  /**
   * The request goes to basePath plus the href's path, so any query in the href is dropped. A host
   * mismatch, an empty body and any ApiException are thrown rather than returned as a Failure. The
   * Try blocks in the collections' create methods catch them.
   */
  def downloadArtifactContent(artifactContentHref: String, accept: String = "application/octet-stream") : Try[InputStream] = {
    val url = new URL(artifactContentHref)
    val baseUrl = new URL(basePath)

    if ( baseUrl.getHost() != url.getHost()) {
      throw new IllegalArgumentException(s"The artifact content href: ${artifactContentHref} is not within the client host: ${basePath}")
    }

    // query params
    val queryParams = HashMap[String, String]()
    // header params
    val headerParams = HashMap[String, String]("Accept" -> accept)

    var response: InputStream = null

    try {
      response = mlApiInvoker.downloadFile(
        basePath,
        url.getPath,
        queryParams,
        headerParams
      )
      // A null from downloadFile comes from either a 204 or a success response without a body.
      // Both are turned into an ApiException with status 204.
      if (response == null) {
        throw new ApiException(204, s"No content for: ${artifactContentHref}")
      }
      Success(response)
    } catch {
      case ex: ApiException => {
        throw ex
      }
    }
  }
}
