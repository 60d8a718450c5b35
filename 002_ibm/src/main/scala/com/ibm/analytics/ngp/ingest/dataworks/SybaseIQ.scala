/*
 * Holds eleven property-key strings with the prefix "type:sybaseiq", split into connection, source
 * and target sections. The field names match the class with the "sybase" prefix, but every key
 * here carries the longer prefix, so the two sets never collide.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class SybaseIQ {
  val HOST: String = "type:sybaseiq.connection.host"
  val PORT: String = "type:sybaseiq.connection.port"
  val DATABASE: String = "type:sybaseiq.connection.database"
  val USERNAME: String = "type:sybaseiq.connection.username"
  val PASSWORD: String = "type:sybaseiq.connection.password"
  val SOURCE_TABLE_NAME: String = "type:sybaseiq.source.tablename"
  val SOURCE_SELECT_STATEMENT: String = "type:sybaseiq.source.selectstatement"
  val SOURCE_RCP: String = "type:sybaseiq.source.rcp"
  val TARGET_TABLE_NAME: String = "type:sybaseiq.target.tablename"
  val TARGET_TABLE_ACTION: String = "type:sybaseiq.target.tableaction"
  val TARGET_CREATE_STATEMENT: String = "type:sybaseiq.target.createstatement"
}
