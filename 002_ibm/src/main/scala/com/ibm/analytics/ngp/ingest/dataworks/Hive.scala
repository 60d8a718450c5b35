/*
 * Defines connection and source property keys for a Hive connector as String constants under
 * "type:hive."; the class defines no target keys.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class Hive {
  val HOST = "type:hive.connection.host"
  val PORT = "type:hive.connection.port"
  val DATABASE = "type:hive.connection.database"
  val USERNAME = "type:hive.connection.username"
  val PASSWORD = "type:hive.connection.password"
  val SOURCE_TABLE_NAME = "type:hive.source.tablename"
  val SOURCE_SELECT_STATEMENT = "type:hive.source.selectstatement"
  val SOURCE_RCP = "type:hive.source.rcp"
}
