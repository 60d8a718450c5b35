/*
 * Wraps a pipeline version's entity together with its shared metadata object.
 */
package com.ibm.analytics.ngp.repository.model

case class PipelineVersionOutput(metadata: MetaObjectMetadata, entity: PipelineVersionOutputEntity)
