/*
 * Defines String keys for a document database connector under "type:cloudant.", in connection,
 * source and target groups; the class has no methods or state.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class Cloudant {
  val HOST = "type:cloudant.connection.host"
  val PORT = "type:cloudant.connection.port"
  val SSL = "type:cloudant.connection.ssl"
  val CUSTOM_URL = "type:cloudant.connection.customurl"
  val USERNAME = "type:cloudant.connection.username"
  val PASSWORD = "type:cloudant.connection.password"

  val SOURCE_DATABASE = "type:cloudant.source.database"

  val TARGET_DATABASE = "type:cloudant.target.database"
  /**
   * Only the target group has tuning keys such as create database and the truncation sizes; the
   * source group is a single database key.
   */
  val TARGET_CREATE_DATABASE = "type:cloudant.target.createdatabase"
  val TARGET_DOCUMENT_TYPE = "type:cloudant.target.documenttype"
  val TARGET_INPUT_FORMAT = "type:cloudant.target.inputformat"
  val TARGET_CLOB_TRUNCATION_SIZE = "type:cloudant.target.clobtruncationsize"
  val TARGET_BLOB_TRUNCATION_SIZE = "type:cloudant.target.blobtruncationsize"

}
