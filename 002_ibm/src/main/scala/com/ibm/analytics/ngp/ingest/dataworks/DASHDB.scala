/*
 * Defines the property keys for a DASHDB connector as String constants of the form
 * "type:dashdb.<section>.<setting>", with no methods or state.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class DASHDB {
  /**
   * The connection group has host, database, username and password but no port key, unlike the DB2
   * class.
   */
  val HOST = "type:dashdb.connection.host"
  val DATABASE = "type:dashdb.connection.database"
  val USERNAME = "type:dashdb.connection.username"
  val PASSWORD = "type:dashdb.connection.password"
  val SOURCE_TABLE_NAME = "type:dashdb.source.tablename"
  val SOURCE_SELECT_STATEMENT = "type:dashdb.source.selectstatement"
  val SOURCE_RCP = "type:dashdb.source.rcp"
  val TARGET_WRITE_MODE = "type:dashdb.target.writemode"
  val TARGET_TABLE_NAME = "type:dashdb.target.tablename"
  val TARGET_TABLE_ACTION = "type:dashdb.target.tableaction"
  val TARGET_CREATE_STATEMENT = "type:dashdb.target.createstatement"
}
