/*
 * Defines the Informix property key strings, each shaped as "type:informix.<section>.<setting>"
 * with section connection, source or target; as class members they are read through an instance.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class Informix {
  val HOST    = "type:informix.connection.host"
  val PORT     = "type:informix.connection.port"
  /**
   * Unlike the other database key sets, Informix adds a server key beside host and port.
   */
  val SERVER   = "type:informix.connection.server"
  val DATABASE = "type:informix.connection.database"
  val USERNAME = "type:informix.connection.username"
  val PASSWORD = "type:informix.connection.password"
  val SOURCE_TABLE_NAME       = "type:informix.source.tablename"
  val SOURCE_SELECT_STATEMENT = "type:informix.source.selectstatement"
  val SOURCE_RCP              = "type:informix.source.rcp"

  val TARGET_TABLE_NAME       = "type:informix.target.tablename"
  val TARGET_TABLE_ACTION     = "type:informix.target.tableaction"
  val TARGET_CREATE_STATEMENT = "type:informix.target.createstatement"
}
