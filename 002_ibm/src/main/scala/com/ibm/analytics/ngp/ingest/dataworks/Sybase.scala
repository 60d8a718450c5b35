/*
 * Holds eleven property-key strings with the prefix "type:sybase", split into connection, source
 * and target sections. Its keys never equal those of the class whose prefix is "sybaseiq", because
 * the prefix segment differs.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class Sybase {
  val HOST: String = "type:sybase.connection.host"
  val PORT: String = "type:sybase.connection.port"
  val DATABASE: String = "type:sybase.connection.database"
  val USERNAME: String = "type:sybase.connection.username"
  val PASSWORD: String = "type:sybase.connection.password"
  val SOURCE_TABLE_NAME: String = "type:sybase.source.tablename"
  val SOURCE_SELECT_STATEMENT: String = "type:sybase.source.selectstatement"
  val SOURCE_RCP: String = "type:sybase.source.rcp"
  val TARGET_TABLE_NAME: String = "type:sybase.target.tablename"
  val TARGET_TABLE_ACTION: String = "type:sybase.target.tableaction"
  val TARGET_CREATE_STATEMENT: String = "type:sybase.target.createstatement"
}
