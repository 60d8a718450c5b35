/*
 * Lists the MySQL property keys as strings of the form "type:mysql.<section>.<setting>", split
 * into connection, source and target groups.
 */
package com.ibm.analytics.ngp.ingest.dataworks

/**
  * MySQL property keys
  */
class MySQL {
  val HOST                    = "type:mysql.connection.host"
  val PORT                    = "type:mysql.connection.port"
  val DATABASE                = "type:mysql.connection.database"
  val USERNAME                = "type:mysql.connection.username"
  val PASSWORD                = "type:mysql.connection.password"
  /**
   * Source keys cover a table name, a select statement and rcp.
   */
  val SOURCE_TABLE_NAME       = "type:mysql.source.tablename"
  val SOURCE_SELECT_STATEMENT = "type:mysql.source.selectstatement"
  val SOURCE_RCP              = "type:mysql.source.rcp"

  /**
   * Target keys carry no write mode, unlike the Netezza and PostgreSQLCompose sets.
   */
  val TARGET_TABLE_NAME       = "type:mysql.target.tablename"
  val TARGET_TABLE_ACTION     = "type:mysql.target.tableaction"
  val TARGET_CREATE_STATEMENT = "type:mysql.target.createstatement"
}
