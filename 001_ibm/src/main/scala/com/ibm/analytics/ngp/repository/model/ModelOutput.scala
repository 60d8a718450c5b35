package com.ibm.analytics.ngp.repository.model

/**
 * model output.
 */
case class ModelOutput(
                        metadata: MetaObjectMetadata,
                        entity: ModelOutputEntity
                      )
