/*
 * Holds constant property-key strings, each written as "type:sqldb.<section>.<field>" with section
 * connection, source or target. It has no methods, so code must create an instance to read them.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class SQLDB {
  val HOST: String = "type:sqldb.connection.host"
  val PORT: String = "type:sqldb.connection.port"
  val DATABASE: String = "type:sqldb.connection.database"
  val USERNAME: String = "type:sqldb.connection.username"
  val PASSWORD: String = "type:sqldb.connection.password"
  val SOURCE_TABLE_NAME: String = "type:sqldb.source.tablename"
  val SOURCE_SELECT_STATEMENT: String = "type:sqldb.source.selectstatement"
  val SOURCE_RCP: String = "type:sqldb.source.rcp"
  val TARGET_TABLE_NAME: String = "type:sqldb.target.tablename"
  val TARGET_TABLE_ACTION: String = "type:sqldb.target.tableaction"
  val TARGET_CREATE_STATEMENT: String = "type:sqldb.target.createstatement"
}
