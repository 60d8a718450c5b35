/*
 * Pairs a pipeline's metadata with its entity in one immutable value.
 */
package com.ibm.analytics.ngp.repository.model

case class PipelineOutput (metadata: MetaObjectMetadata, entity: PipelineOutputEntity)
