/*
 * Defines the property keys for a Greenplum connector as String constants under "type:greenplum.",
 * grouped as connection, source and target.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class Greenplum {
  val HOST = "type:greenplum.connection.host"
  val PORT = "type:greenplum.connection.port"
  val DATABASE = "type:greenplum.connection.database"
  val USERNAME = "type:greenplum.connection.username"
  val PASSWORD = "type:greenplum.connection.password"

  val SOURCE_TABLE_NAME = "type:greenplum.source.tablename"
  val SOURCE_SELECT_STATEMENT = "type:greenplum.source.selectstatement"
  val SOURCE_RCP = "type:greenplum.source.rcp"

  /**
   * The target group has three keys (table name, table action and create statement) and no
   * write-mode key.
   */
  val TARGET_TABLE_NAME = "type:greenplum.target.tablename"
  val TARGET_TABLE_ACTION = "type:greenplum.target.tableaction"
  val TARGET_CREATE_STATEMENT = "type:greenplum.target.createstatement"
}
