/*
 * Immutable record of a pipeline output's name, type, runtime environment and latest version;
 * `type` is backquoted because it is a Scala keyword.
 */
package com.ibm.analytics.ngp.repository.model

case class PipelineOutputEntity(
  name: String,
  `type`: String,
  runtimeEnvironment: String,
  latestVersion: ArtifactVersionMetadata
)
