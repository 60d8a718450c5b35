/*
 * Holds nine property-key strings with the prefix "type:watsonanalytics": five connection keys,
 * one source key and three target keys. There are no table or select-statement keys, only
 * file-name keys for the source and target.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class WatsonAnalytics {
  val CLIENT_ID: String = "type:watsonanalytics.connection.clientid"
  val SECRET_ID: String = "type:watsonanalytics.connection.secretid"
  val CUSTOM_URL: String = "type:watsonanalytics.connection.customurl"
  val USERNAME: String = "type:watsonanalytics.connection.username"
  val PASSWORD: String = "type:watsonanalytics.connection.password"
  val SOURCE_FILE_NAME: String = "type:watsonanalytics.source.filename"
  val TARGET_FILE_NAME: String = "type:watsonanalytics.target.filename"
  /**
   * The "wametadata" key and TARGET_WRITE_MODE exist only on the target side.
   */
  val TARGET_WA_META_DATA: String = "type:watsonanalytics.target.wametadata"
  val TARGET_WRITE_MODE: String = "type:watsonanalytics.target.writemode"
}
