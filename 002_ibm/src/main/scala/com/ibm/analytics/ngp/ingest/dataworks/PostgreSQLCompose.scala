/*
 * Defines property keys for the PostgreSQLCompose type, each
 * "type:postgresql-compose.<section>.<setting>"; the setting names repeat PostgreSQL's while the
 * hyphenated prefix keeps the two key sets distinct.
 */
package com.ibm.analytics.ngp.ingest.dataworks

/**
  * PostgreSQLCompose property keys
  */
class PostgreSQLCompose {
  val HOST                    = "type:postgresql-compose.connection.host"
  val PORT                    = "type:postgresql-compose.connection.port"
  val DATABASE                = "type:postgresql-compose.connection.database"
  val USERNAME                = "type:postgresql-compose.connection.username"
  val PASSWORD                = "type:postgresql-compose.connection.password"
  val SOURCE_TABLE_NAME       = "type:postgresql-compose.source.tablename"
  val SOURCE_SELECT_STATEMENT = "type:postgresql-compose.source.selectstatement"
  val SOURCE_RCP              = "type:postgresql-compose.source.rcp"

  /**
   * The target group adds a write mode key, which the PostgreSQL class lacks, ahead of table name,
   * table action and create statement.
   */
  val TARGET_WRITE_MODE       = "type:postgresql-compose.target.writemode"
  val TARGET_TABLE_NAME       = "type:postgresql-compose.target.tablename"
  val TARGET_TABLE_ACTION     = "type:postgresql-compose.target.tableaction"
  val TARGET_CREATE_STATEMENT = "type:postgresql-compose.target.createstatement"
}
