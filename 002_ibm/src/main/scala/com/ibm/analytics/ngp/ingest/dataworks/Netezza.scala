/*
 * Supplies the Netezza property key strings, "type:netezza.<section>.<setting>", for connection,
 * source and target settings; instantiate the class to read them.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class Netezza {
  val HOST = "type:netezza.connection.host"
  val PORT = "type:netezza.connection.port"
  val DATABASE = "type:netezza.connection.database"
  val USERNAME = "type:netezza.connection.username"
  val PASSWORD = "type:netezza.connection.password"
  val SOURCE_TABLE_NAME = "type:netezza.source.tablename"
  val SOURCE_SELECT_STATEMENT = "type:netezza.source.selectstatement"
  val SOURCE_RCP = "type:netezza.source.rcp"
  /**
   * Netezza's target group has a write mode key alongside table name, table action and create
   * statement.
   */
  val TARGET_WRITE_MODE = "type:netezza.target.writemode"
  val TARGET_TABLE_NAME = "type:netezza.target.tablename"
  val TARGET_TABLE_ACTION = "type:netezza.target.tableaction"
  val TARGET_CREATE_STATEMENT = "type:netezza.target.createstatement"
}
