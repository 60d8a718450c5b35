package com.ibm.analytics.ngp.repository.model

/**
  * Common description of the metadata of a resource
  *
  * @param metadata the resource metadata
  */
case class MetaObject(metadata: MetaObjectMetadata)
