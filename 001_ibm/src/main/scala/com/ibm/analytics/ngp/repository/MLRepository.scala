/*
 * Declares the abstract model of a machine-learning artifact repository. An MLRepository exposes
 * its own metadata and two collections, pipelines and models. Each collection can list, fetch by
 * id or version, remove and create artifacts, with every result wrapped in Try. Each artifact
 * carries a uid, a name, string-keyed MetaProps (keyed by the MetaNames constants) and a reader
 * that yields its content as an InputStream. A model artifact also links to its pipeline artifact.
 */
package com.ibm.analytics.ngp.repository

import java.io.InputStream

import scala.collection.immutable.Seq
import scala.util.Try

trait ArtifactVersion {
  def version: String
}

trait ArtifactReader {
  /**
   *
   * @return an input stream
   */
  def read(): Try[InputStream]
  def close(): Unit
}

trait Artifact {
  def uid: String
  def name(): String
  def meta(): MetaProps
  def reader(): ArtifactReader
}

object MetaNames {

  val CREATION_TIME: String = "creationTime"
  val LAST_UPDATED: String = "lastUpdated"
  val TRAINING_DATA_REF: String = "trainingDataRef"
  val TRAINING_DATA_SCHEMA: String = "trainingDataSchema"
  val INPUT_SCORING_SCHEMA: String = "inputModelSchema"
  val OUTPUT_SCORING_SCHEMA: String = "outputModelSchema"
  val PARENT_VERSION: String = "parentVersion"
  val VERSION: String = "version"
  val RUNTIME: String = "runtime"
  val LANG: String = "lang"
  val MODEL_METRICS: String = "modelMetrics"
  val MODEL_TYPE: String = "modelType"
  val PIPELINE_TYPE: String = "pipelineType"
  val DESCRIPTION: String = "description"
  val TITLE: String = "title"
  val MODEL_VERSION_HREF: String =

    "modelVersionHref"
  val PIPELINE_VERSION_HREF: String = "pipelineVersionHref"
}

object MetaProps {
  def apply(): MetaProps = apply(Map.empty[String, String])

}

/**
 * Immutable: merge and add return new instances and leave this one unchanged.
 */
case class MetaProps(val meta: Map[String, String]) {

  def availableProps: Seq[String] = {
    meta.keysIterator.toIndexedSeq
  }

  def prop(name: String): Option[String] = meta.get(name)

  /**
   * On clashing keys, the value from other wins. For example, {a->1} merged with {a->2, b->3}
   * gives {a->2, b->3}.
   */
  def merge(other: MetaProps): MetaProps = {

    MetaProps(this.meta ++ other.meta)
  }

  /**
   * If the name already exists, its value is replaced.
   */
  def add(name: String, value: String): MetaProps = {

    MetaProps(this.meta + (name -> value))

  }

}

trait PipelineArtifact extends Artifact {
  private[repository] def copy(uid: String = null): PipelineArtifact

}

trait ModelArtifact extends Artifact {
  def pipelineArtifact(): Try[PipelineArtifact]
  private[repository] def copy(uid: String = null,
                               pipelineArtifact: PipelineArtifact = null,
                               metaProps: MetaProps = null): ModelArtifact

}

trait ArtifactCollection[ArtifactType <: Artifact] {
  def all(): Try[Seq[ArtifactType]]
  def get(artifactId: String): Try[ArtifactType]
  def versions(artifactId: String): Try[Seq[ArtifactVersion]]
  def version(artifactId: String, ver: ArtifactVersion): Try[ArtifactType]
  def version(artifactVersionHref: String): Try[ArtifactType]
  def remove(artifactId: String): Try[Unit]
  def create(artifact: ArtifactType): Try[ArtifactType]
}

/**
 * A version whose string is the fixed value "latest", usable wherever an ArtifactVersion is
 * expected.
 */
object LatestVersion extends ArtifactVersion {
  def version: String = "latest"
}

trait MLRepository {

  def meta(): Try[MetaProps]
  def pipelines(): ArtifactCollection[PipelineArtifact]
  def models(): ArtifactCollection[ModelArtifact]
}
