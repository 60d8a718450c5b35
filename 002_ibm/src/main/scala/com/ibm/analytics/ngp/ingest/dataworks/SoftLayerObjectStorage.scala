/*
 * Holds forty-one constant property-key strings, all prefixed "type:softlayerobjectstorage": three
 * connection keys, twenty source keys and eighteen target keys. Most source and target keys come
 * in pairs that differ only in the middle segment, so code that builds keys for either side can
 * swap "source" for "target". The pairing is not complete, since some keys exist on only one side.
 * Each value is an immutable String held by the instance, with no methods to read or check them.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class SoftLayerObjectStorage {
  /**
   * These three keys sit in the "connection" section; every other key in the class sits under
   * "source" or "target".
   */
  val ACCESS_KEY: String = "type:softlayerobjectstorage.connection.accesskey"
  val SECRET_KEY: String = "type:softlayerobjectstorage.connection.secretkey"
  val URL: String = "type:softlayerobjectstorage.connection.url"
  /**
   * Source keys run from here to the JSON keys; TARGET_CONTAINER is the first target key.
   */
  val SOURCE_CONTAINER: String = "type:softlayerobjectstorage.source.container"
  val SOURCE_FILE_NAME: String = "type:softlayerobjectstorage.source.filename"
  val SOURCE_INFER_SCHEMA: String = "type:softlayerobjectstorage.source.inferschema"
  val SOURCE_FILE_FORMAT: String = "type:softlayerobjectstorage.source.fileformat"
  val SOURCE_FIRST_LINE_IS_HEADER: String = "type:softlayerobjectstorage.source.firstlineisheader"
  val SOURCE_FIRST_LINE_HEADER: String = "type:softlayerobjectstorage.source.firstlineheader"
  val SOURCE_FIELD_DELIMITER: String = "type:softlayerobjectstorage.source.fielddelimiter"
  /**
   * Two distinct keys, "fielddelimiter" and "fielddelimiterchar", differ only by their suffix;
   * code that reads one will not pick up a value stored under the other.
   */
  val SOURCE_FIELD_DELIMITER_CHAR: String = "type:softlayerobjectstorage.source.fielddelimiterchar"
  val SOURCE_ROW_DELIMITER: String = "type:softlayerobjectstorage.source.rowdelimiter"
  val SOURCE_NULL_VALUE: String = "type:softlayerobjectstorage.source.nullvalue"
  val SOURCE_ESCAPE_CHARACTER: String = "type:softlayerobjectstorage.source.escapecharacter"
  val SOURCE_QUOTE_CHARACTER: String = "type:softlayerobjectstorage.source.quotecharacter"
  val SOURCE_ENCODING: String = "type:softlayerobjectstorage.source.encoding"
  val SOURCE_DECIMAL_FORMAT: String = "type:softlayerobjectstorage.source.decimalformat"
  val SOURCE_DATE_FORMAT: String = "type:softlayerobjectstorage.source.dateformat"
  val SOURCE_TIME_FORMAT: String = "type:softlayerobjectstorage.source.timeformat"
  val SOURCE_TIMESTAMP_FORMAT: String = "type:softlayerobjectstorage.source.timestampformat"
  /**
   * This key and the two JSON keys below, along with SOURCE_INFER_SCHEMA, have no target
   * counterpart.
   */
  val SOURCE_SCHEMA: String = "type:softlayerobjectstorage.source.schema"
  val SOURCE_JSON_PATH: String = "type:softlayerobjectstorage.source.jsonpath"
  val SOURCE_JSON_INFER_RECORD_COUNT: String = "type:softlayerobjectstorage.source.jsoninferrecordcount"
  /**
   * Target keys follow the source order, except that TARGET_WRITE_MODE and TARGET_INCLUDE_TYPES
   * are added and have no source counterpart.
   */
  val TARGET_CONTAINER: String = "type:softlayerobjectstorage.target.container"
  val TARGET_FILE_NAME: String = "type:softlayerobjectstorage.target.filename"
  val TARGET_WRITE_MODE: String = "type:softlayerobjectstorage.target.writemode"
  val TARGET_FILE_FORMAT: String = "type:softlayerobjectstorage.target.fileformat"
  val TARGET_FIRST_LINE_IS_HEADER: String = "type:softlayerobjectstorage.target.firstlineisheader"
  val TARGET_FIRST_LINE_HEADER: String = "type:softlayerobjectstorage.target.firstlineheader"
  /**
   * The "includetypes" key exists only on the target side.
   */
  val TARGET_INCLUDE_TYPES: String = "type:softlayerobjectstorage.target.includetypes"
  val TARGET_FIELD_DELIMITER: String = "type:softlayerobjectstorage.target.fielddelimiter"
  val TARGET_FIELD_DELIMITER_CHAR: String = "type:softlayerobjectstorage.target.fielddelimiterchar"
  val TARGET_ROW_DELIMITER: String = "type:softlayerobjectstorage.target.rowdelimiter"
  val TARGET_NULL_VALUE: String = "type:softlayerobjectstorage.target.nullvalue"
  val TARGET_ESCAPE_CHARACTER: String = "type:softlayerobjectstorage.target.escapecharacter"
  val TARGET_QUOTE_CHARACTER: String = "type:softlayerobjectstorage.target.quotecharacter"
  val TARGET_ENCODING: String = "type:softlayerobjectstorage.target.encoding"
  val TARGET_DECIMAL_FORMAT: String = "type:softlayerobjectstorage.target.decimalformat"
  val TARGET_DATE_FORMAT: String = "type:softlayerobjectstorage.target.dateformat"
  val TARGET_TIME_FORMAT: String = "type:softlayerobjectstorage.target.timeformat"
  val TARGET_TIMESTAMP_FORMAT: String = "type:softlayerobjectstorage.target.timestampformat"
}
