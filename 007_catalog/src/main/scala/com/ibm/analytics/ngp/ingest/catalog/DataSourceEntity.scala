/*
 * Entity needing only a name; description defaults to null, and attributes, super types and tags
 * default to empty.
 */
package com.ibm.analytics.ngp.ingest.catalog

case class DataSourceEntity(override val name: String, override val description: String = null,
    override val attributes: Map[String, Any] = Map(), override val superTypes: Array[String] = Array(),
    override val tags: Array[String] = Array()) extends DataSetEntity
