/*
 * Provides the Redshift property key strings, built as "type:redshift.<section>.<setting>" for
 * connection, source and target settings; because they are class vals, callers need an instance to
 * read them.
 */
package com.ibm.analytics.ngp.ingest.dataworks

/**
  * Redshift property keys
  */
class Redshift {
  val HOST                    = "type:redshift.connection.host"
  val PORT                    = "type:redshift.connection.port"
  val DATABASE                = "type:redshift.connection.database"
  val USERNAME                = "type:redshift.connection.username"
  val PASSWORD                = "type:redshift.connection.password"
  val SOURCE_TABLE_NAME       = "type:redshift.source.tablename"
  val SOURCE_SELECT_STATEMENT = "type:redshift.source.selectstatement"
  val SOURCE_RCP              = "type:redshift.source.rcp"

  /**
   * Target keys stop at table name, action and create statement, with no write mode.
   */
  val TARGET_TABLE_NAME       = "type:redshift.target.tablename"
  val TARGET_TABLE_ACTION     = "type:redshift.target.tableaction"
  val TARGET_CREATE_STATEMENT = "type:redshift.target.createstatement"
}
