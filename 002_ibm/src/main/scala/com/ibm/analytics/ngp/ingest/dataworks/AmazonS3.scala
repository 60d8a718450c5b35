/*
 * Holds the property key strings for an Amazon S3 connection, for the source side of a read and
 * for the target side of a write. Each key has the form "type:amazons3.<group>.<name>", where the
 * group is connection, source or target, so the same setting on both sides differs only in that
 * middle segment. The keys are instance vals, so a caller needs an AmazonS3 instance to read them.
 */
package com.ibm.analytics.ngp.ingest.dataworks

class AmazonS3 {

  // Amazon S3 connection properties

  val REGION = "type:amazons3.connection.region"
  /**
   * ACCESS_KEY and SECRET_KEY hold only the key names, not the credentials themselves.
   */
  val ACCESS_KEY = "type:amazons3.connection.accesskey"
  val SECRET_KEY = "type:amazons3.connection.secretkey"

  // Amazon S3 source properties

  val SOURCE_BUCKET: String = "type:amazons3.source.bucket"
  val SOURCE_READ_MODE: String = "type:amazons3.source.readmode"
  val SOURCE_FILE_NAME: String = "type:amazons3.source.filename"
  /**
   * Schema inference, the explicit schema and the two JSON keys have no counterpart among the
   * target keys.
   */
  val SOURCE_INFER_SCHEMA: String = "type:amazons3.source.inferschema"
  val SOURCE_FILE_FORMAT: String = "type:amazons3.source.fileformat"
  val SOURCE_FIRST_LINE_IS_HEADER: String = "type:amazons3.source.firstlineisheader"
  /**
   * Differs from SOURCE_FIRST_LINE_IS_HEADER only by the missing "is", in both the Scala name and
   * the key string.
   */
  val SOURCE_FIRST_LINE_HEADER: String = "type:amazons3.source.firstlineheader"
  val SOURCE_FIELD_DELIMITER: String = "type:amazons3.source.fielddelimiter"
  /**
   * The Scala name has no underscore before CHAR, unlike TARGET_FIELD_DELIMITER_CHAR, but both key
   * strings end in fielddelimiterchar.
   */
  val SOURCE_FIELD_DELIMITERCHAR: String = "type:amazons3.source.fielddelimiterchar"
  val SOURCE_ROW_DELIMITER: String = "type:amazons3.source.rowdelimiter"
  val SOURCE_NULL_VALUE: String = "type:amazons3.source.nullvalue"
  val SOURCE_ESCAPE_CHARACTER: String = "type:amazons3.source.escapecharacter"
  val SOURCE_QUOTE_CHARACTER: String = "type:amazons3.source.quotecharacter"
  val SOURCE_ENCODING: String = "type:amazons3.source.encoding"
  val SOURCE_DECIMAL_FORMAT: String = "type:amazons3.source.decimalformat"
  val SOURCE_DATE_FORMAT: String = "type:amazons3.source.dateformat"
  val SOURCE_TIME_FORMAT: String = "type:amazons3.source.timeformat"
  val SOURCE_TIMESTAMP_FORMAT: String = "type:amazons3.source.timestampformat"
  val SOURCE_SCHEMA: String = "type:amazons3.source.schema"
  val SOURCE_JSON_PATH: String = "type:amazons3.source.jsonpath"
  val SOURCE_JSON_INFER_RECORD_COUNT: String = "type:amazons3.source.jsoninferrecordcount"

  // Amazon S3 target properties

  val TARGET_BUCKET: String = "type:amazons3.target.bucket"
  /**
   * The target group has both a read mode key and a write mode key, while the source has only a
   * read mode.
   */
  val TARGET_READ_MODE: String = "type:amazons3.target.readmode"
  val TARGET_WRITE_MODE: String = "type:amazons3.target.writemode"
  val TARGET_FILE_NAME: String = "type:amazons3.target.filename"
  val TARGET_FILE_FORMAT: String = "type:amazons3.target.fileformat"
  val TARGET_FIRST_LINE_IS_HEADER: String = "type:amazons3.target.firstlineisheader"
  val TARGET_FIRST_LINE_HEADER: String = "type:amazons3.target.firstlineheader"
  /**
   * INCLUDE_TYPES appears only among the target keys.
   */
  val TARGET_INCLUDE_TYPES: String = "type:amazons3.target.includetypes"
  val TARGET_FIELD_DELIMITER: String = "type:amazons3.target.fielddelimiter"
  val TARGET_FIELD_DELIMITER_CHAR: String = "type:amazons3.target.fielddelimiterchar"
  val TARGET_ROW_DELIMITER: String = "type:amazons3.target.rowdelimiter"
  val TARGET_NULL_VALUE: String = "type:amazons3.target.nullvalue"
  val TARGET_ESCAPE_CHARACTER: String = "type:amazons3.target.escapecharacter"
  val TARGET_QUOTE_CHARACTER: String = "type:amazons3.target.quotecharacter"
  val TARGET_ENCODING: String = "type:amazons3.target.encoding"
  val TARGET_DECIMAL_FORMAT: String = "type:amazons3.target.decimalformat"
  val TARGET_DATE_FORMAT: String = "type:amazons3.target.dateformat"
  val TARGET_TIME_FORMAT: String = "type:amazons3.target.timeformat"
  val TARGET_TIMESTAMP_FORMAT: String = "type:amazons3.target.timestampformat"

}
