/*
 * Abstract dataset metadata that DataFrameEntity implements through its case class fields.
 */
package com.ibm.analytics.ngp.ingest.catalog

abstract class DataSetEntity {
  def name: String
  def description: String
  def attributes: Map[String, Any]
  def superTypes: Array[String]
  def tags: Array[String]
}
