/*
 * Holds eight property-key strings under the "type:salesforce" prefix: two connection keys, three
 * source keys and three target keys. Unlike the database classes here, it has no host, port or
 * database key.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class Salesforce {
  val USERNAME: String = "type:salesforce.connection.username"
  val PASSWORD: String = "type:salesforce.connection.password"
  val SOURCE_TABLE_NAME: String = "type:salesforce.source.tablename"
  val SOURCE_SELECT_STATEMENT: String = "type:salesforce.source.selectstatement"
  val SOURCE_RCP: String = "type:salesforce.source.rcp"
  val TARGET_TABLE_NAME: String = "type:salesforce.target.tablename"
  val TARGET_TABLE_ACTION: String = "type:salesforce.target.tableaction"
  val TARGET_CREATE_STATEMENT: String = "type:salesforce.target.createstatement"
}
