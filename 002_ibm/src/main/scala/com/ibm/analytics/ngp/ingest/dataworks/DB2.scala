/*
 * Defines the property keys for a DB2 connector as String constants, split into connection, source
 * and target groups by the middle part of each key.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class DB2 {
  val HOST = "type:db2.connection.host"
  val PORT = "type:db2.connection.port"
  val DATABASE = "type:db2.connection.database"
  val USERNAME = "type:db2.connection.username"
  val PASSWORD = "type:db2.connection.password"

  /**
   * Table name and select statement are separate source keys; nothing here picks one.
   */
  val SOURCE_TABLE_NAME = "type:db2.source.tablename"
  val SOURCE_SELECT_STATEMENT = "type:db2.source.selectstatement"
  val SOURCE_RCP = "type:db2.source.rcp"

  val TARGET_WRITE_MODE = "type:db2.target.writemode"
  val TARGET_TABLE_NAME = "type:db2.target.tablename"
  val TARGET_TABLE_ACTION = "type:db2.target.tableaction"
  val TARGET_CREATE_STATEMENT = "type:db2.target.createstatement"

}
