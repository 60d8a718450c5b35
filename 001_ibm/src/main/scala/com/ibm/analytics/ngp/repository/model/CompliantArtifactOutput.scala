package com.ibm.analytics.ngp.repository.model

/**
 * Pairs shared resource metadata with an entity typed Any, so readers must pattern-match or cast
 * it.
 */
case class CompliantArtifactOutput(metadata: MetaObjectMetadata,
                                   entity: Any)
