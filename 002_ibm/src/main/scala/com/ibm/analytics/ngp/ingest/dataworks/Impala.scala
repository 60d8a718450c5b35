/*
 * Defines connection and source property keys for an Impala connector as String constants under
 * "type:impala."; the class defines no target keys.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class Impala {
  val HOST = "type:impala.connection.host"
  val PORT = "type:impala.connection.port"
  val DATABASE = "type:impala.connection.database"
  val USERNAME = "type:impala.connection.username"
  val PASSWORD = "type:impala.connection.password"
  val SOURCE_TABLE_NAME = "type:impala.source.tablename"
  val SOURCE_SELECT_STATEMENT = "type:impala.source.selectstatement"
  val SOURCE_RCP = "type:impala.source.rcp"
}
