package com.ibm.analytics.ngp.repository.model

/**
 * model output entity.
 */
case class ModelOutputEntity
(
  name: String,
  description: String,
  `type`: String,
  runtimeEnvironment: String,
  inputSchema: Metadata.Map,
  outputSchema: Metadata.Map,
  pipelineVersion: ModelOutputEntityPipelineVersion,
  versionsHref: String,
  latestVersion: ArtifactVersionMetadata
)
