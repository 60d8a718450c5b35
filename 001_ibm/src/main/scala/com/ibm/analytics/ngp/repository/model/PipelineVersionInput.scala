/*
 * Request data for a new pipeline version: a parent version reference plus input and output
 * schemas.
 */
package com.ibm.analytics.ngp.repository.model

import Metadata._

case class PipelineVersionInput(
  parentVersionHref: String,
  inputSchema: Map,
  outputSchema: Map
)
