/*
 * Holds the property key strings for an Azure SQL connection, for a source table or SELECT
 * statement and for a target table. Each key has the form "type:azuresql.<group>.<name>", where
 * the group is connection, source or target.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class AzureSQL {

  // Azure SQL connection properties

  val HOST = "type:azuresql.connection.host"
  val PORT = "type:azuresql.connection.port"
  val DATABASE = "type:azuresql.connection.database"
  val USERNAME = "type:azuresql.connection.username"
  val PASSWORD = "type:azuresql.connection.password"

  // Azure SQL source properties

  val SOURCE_TABLE_NAME: String = "type:azuresql.source.tablename"
  val SOURCE_SELECT_STATEMENT: String = "type:azuresql.source.selectstatement"
  val SOURCE_RCP: String = "type:azuresql.source.rcp"

  // Azure SQL target properties

  val TARGET_TABLE_NAME: String = "type:azuresql.target.tablename"
  val TARGET_TABLE_ACTION: String = "type:azuresql.target.tableaction"
  val TARGET_CREATE_STATEMENT: String = "type:azuresql.target.createstatement"

}
