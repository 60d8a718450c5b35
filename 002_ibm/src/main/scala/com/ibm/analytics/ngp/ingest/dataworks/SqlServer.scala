/*
 * Holds eleven constant property-key strings with the prefix "type:sqlserver": five connection
 * keys, three source keys and three target keys. The field names match those in the other
 * database-style classes here, so only the prefix segment tells the key sets apart.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class SqlServer {
  val HOST: String = "type:sqlserver.connection.host"
  val PORT: String = "type:sqlserver.connection.port"
  val DATABASE: String = "type:sqlserver.connection.database"
  val USERNAME: String = "type:sqlserver.connection.username"
  val PASSWORD: String = "type:sqlserver.connection.password"
  val SOURCE_TABLE_NAME: String = "type:sqlserver.source.tablename"
  val SOURCE_SELECT_STATEMENT: String = "type:sqlserver.source.selectstatement"
  val SOURCE_RCP: String = "type:sqlserver.source.rcp"
  val TARGET_TABLE_NAME: String = "type:sqlserver.target.tablename"
  val TARGET_TABLE_ACTION: String = "type:sqlserver.target.tableaction"
  val TARGET_CREATE_STATEMENT: String = "type:sqlserver.target.createstatement"
}
