/*
 * Model version output that pairs its metadata with its entity in one immutable case-class value.
 */
package com.ibm.analytics.ngp.repository.model

case class ModelVersionOutput (
                                metadata: MetaObjectMetadata,
                                entity: ModelVersionOutputEntity
                              )
