package com.ibm.analytics.ngp.ingest.catalog

/**
  * a Scala case class that complements the org.apache.spark.sql.DataFrame type with
  * information that the UDP implementation of catalog.publishProjectAsset(...) initially
  * expects.
  *
  * @param name        the dataset name
  * @param description the datasets description
  * @param attributes  dataset's attributes
  * @param superTypes  EIMM types
  * @param tags        whatever tags the user whishes to assign to this dataset
  */
case class DataFrameEntity(name: String,
                           description: String = null,
                           attributes: Map[String, Any] = Map[String, Any](),
                           superTypes: Array[String] = Array[String](),
                           tags: Array[String] = Array[String]())
  extends DataSetEntity
