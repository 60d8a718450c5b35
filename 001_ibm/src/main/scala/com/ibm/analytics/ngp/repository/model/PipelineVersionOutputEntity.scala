/*
 * Stored form of a pipeline version, adding a content reference and a structured parent to the
 * input's schemas.
 */
package com.ibm.analytics.ngp.repository.model

import Metadata._

case class PipelineVersionOutputEntity(
  contentHref: String,
  parent: PipelineVersionOutputEntityParent,
  inputSchema: Map,
  outputSchema: Map
)
