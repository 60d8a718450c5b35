/*
 * Holds the fixed property keys for an object storage connector as String constants, with no
 * methods or mutable state, so every instance carries the same values. Each key follows one
 * pattern: the prefix "type:", the connector name, a section of connection, source or target, then
 * the setting name in lower case with no separators. Code that builds or reads a property map
 * needs an instance to reach these keys, and must match the strings exactly.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class BluemixObjectStorage {
  /**
   * Seven connection keys. A ready auth token and an auth URL with user, password, project and
   * region each have their own keys here, and nothing in this class picks between them.
   */
  val URL = "type:bluemixobjectstorage.connection.url"
  val AUTH_TOKEN = "type:bluemixobjectstorage.connection.authtoken"
  val AUTH_URL = "type:bluemixobjectstorage.connection.authurl"
  val USERID = "type:bluemixobjectstorage.connection.userid"
  val PASSWORD = "type:bluemixobjectstorage.connection.password"
  val PROJECTID = "type:bluemixobjectstorage.connection.projectid"
  val REGION = "type:bluemixobjectstorage.connection.region"

  /**
   * Nineteen source keys. For example, SOURCE_FIRST_LINE_IS_HEADER maps to
   * "type:bluemixobjectstorage.source.firstlineisheader". Field delimiter and field delimiter char
   * are two separate keys.
   */
  val SOURCE_CONTAINER = "type:bluemixobjectstorage.source.container"
  val SOURCE_FILE_NAME = "type:bluemixobjectstorage.source.filename"
  val SOURCE_INFER_SCHEMA = "type:bluemixobjectstorage.source.inferschema"
  val SOURCE_FILE_FORMAT = "type:bluemixobjectstorage.source.fileformat"
  val SOURCE_FIRST_LINE_IS_HEADER = "type:bluemixobjectstorage.source.firstlineisheader"
  val SOURCE_FIRST_LINE_HEADER = "type:bluemixobjectstorage.source.firstlineheader"
  val SOURCE_FIELD_DELIMITER = "type:bluemixobjectstorage.source.fielddelimiter"
  val SOURCE_FIELD_DELIMITER_CHAR = "type:bluemixobjectstorage.source.fielddelimiterchar"
  val SOURCE_ROW_DELIMITER = "type:bluemixobjectstorage.source.rowdelimiter"
  val SOURCE_NULL_VALUE = "type:bluemixobjectstorage.source.nullvalue"
  val SOURCE_ESCAPE_CHARACTER = "type:bluemixobjectstorage.source.escapecharacter"
  val SOURCE_QUOTE_CHARACTER = "type:bluemixobjectstorage.source.quotecharacter"
  val SOURCE_ENCODING = "type:bluemixobjectstorage.source.encoding"
  val SOURCE_DECIMAL_FORMAT = "type:bluemixobjectstorage.source.decimalformat"
  val SOURCE_DATE_FORMAT = "type:bluemixobjectstorage.source.dateformat"
  val SOURCE_TIME_FORMAT = "type:bluemixobjectstorage.source.timeformat"
  val SOURCE_TIMESTAMP_FORMAT = "type:bluemixobjectstorage.source.timestampformat"
  val SOURCE_JSON_PATH = "type:bluemixobjectstorage.source.jsonpath"
  /**
   * The key text ends in jsoninferrecordcount, so anything matching on the string must use that
   * spelling rather than the val name.
   */
  val SOURCE_JSON_INFER_RECORD_COUND = "type:bluemixobjectstorage.source.jsoninferrecordcount"

  /**
   * Eighteen target keys repeat most source keys under the target section. They add write mode and
   * include types, and leave out schema inference and the JSON settings.
   */
  val TARGET_CONTAINER = "type:bluemixobjectstorage.target.container"
  val TARGET_FILE_NAME = "type:bluemixobjectstorage.target.filename"
  val TARGET_WRITE_MODE = "type:bluemixobjectstorage.target.writemode"
  val TARGET_FILE_FORMAT = "type:bluemixobjectstorage.target.fileformat"
  val TARGET_FIRST_LINE_IS_HEADER = "type:bluemixobjectstorage.target.firstlineisheader"
  val TARGET_FIRST_LINE_HEADER = "type:bluemixobjectstorage.target.firstlineheader"
  val TARGET_INCLUDE_TYPES = "type:bluemixobjectstorage.target.includetypes"
  val TARGET_FIELD_DELIMITER = "type:bluemixobjectstorage.target.fielddelimiter"
  val TARGET_FIELD_DELIMITER_CHAR = "type:bluemixobjectstorage.target.fielddelimiterchar"
  val TARGET_ROW_DELIMITER = "type:bluemixobjectstorage.target.rowdelimiter"
  val TARGET_NULL_VALUE = "type:bluemixobjectstorage.target.nullvalue"
  val TARGET_ESCAPE_CHARACTER = "type:bluemixobjectstorage.target.escapecharacter"
  val TARGET_QUOTE_CHARACTER = "type:bluemixobjectstorage.target.quotecharacter"
  val TARGET_ENCODING = "type:bluemixobjectstorage.target.encoding"
  val TARGET_DECIMAL_FORMAT = "type:bluemixobjectstorage.target.decimalformat"
  val TARGET_DATE_FORMAT = "type:bluemixobjectstorage.target.dateformat"
  val TARGET_TIME_FORMAT = "type:bluemixobjectstorage.target.timeformat"
  val TARGET_TIMESTAMP_FORMAT = "type:bluemixobjectstorage.target.timestampformat"
}
