/*
 * Holds the PostgreSQL property key strings, each "type:postgresql.<section>.<setting>", in
 * connection, source and target groups that mirror the MySQL and Redshift sets.
 */
package com.ibm.analytics.ngp.ingest.dataworks

/**
  * PostgreSQL property keys
  */
class PostgreSQL {
  val HOST                    = "type:postgresql.connection.host"
  val PORT                    = "type:postgresql.connection.port"
  val DATABASE                = "type:postgresql.connection.database"
  val USERNAME                = "type:postgresql.connection.username"
  val PASSWORD                = "type:postgresql.connection.password"
  val SOURCE_TABLE_NAME       = "type:postgresql.source.tablename"
  val SOURCE_SELECT_STATEMENT = "type:postgresql.source.selectstatement"
  val SOURCE_RCP              = "type:postgresql.source.rcp"

  /**
   * These keys use the plain "postgresql" prefix, so they never equal the "postgresql-compose"
   * keys of PostgreSQLCompose.
   */
  val TARGET_TABLE_NAME       = "type:postgresql.target.tablename"
  val TARGET_TABLE_ACTION     = "type:postgresql.target.tableaction"
  val TARGET_CREATE_STATEMENT = "type:postgresql.target.createstatement"
}
