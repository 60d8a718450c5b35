/*
 * Collects the Oracle property keys as strings of the form "type:oracle.<section>.<setting>" under
 * connection, source and target sections.
 */
package com.ibm.analytics.ngp.ingest.dataworks

/**
  * Oracle property keys
  */
class Oracle {
  val HOST                    = "type:oracle.connection.host"
  val PORT                    = "type:oracle.connection.port"
  /**
   * Oracle connection keys have SID and SERVICE_NAME where the other database sets have DATABASE.
   */
  val SID                     = "type:oracle.connection.sid"
  val SERVICE_NAME            = "type:oracle.connection.servicename"
  val USERNAME                = "type:oracle.connection.username"
  val PASSWORD                = "type:oracle.connection.password"
  /**
   * Source and target key names match the MySQL set, so only the prefix differs.
   */
  val SOURCE_TABLE_NAME       = "type:oracle.source.tablename"
  val SOURCE_SELECT_STATEMENT = "type:oracle.source.selectstatement"
  val SOURCE_RCP              = "type:oracle.source.rcp"

  val TARGET_TABLE_NAME       = "type:oracle.target.tablename"
  val TARGET_TABLE_ACTION     = "type:oracle.target.tableaction"
  val TARGET_CREATE_STATEMENT = "type:oracle.target.createstatement"
}
