package com.ibm.analytics.ngp.ingest.dataworks

/**
 * Property keys for the local file system, under the "type:localfs." prefix. Source keys are
 * listed first, then target keys.
 */
class LocalFS {
  // file settings when using local_fs as source item
  val SOURCE_FILE_NAME            = "type:localfs.source.filename"
  /**
   * Schema inference, a given schema and the JSON keys exist only on the source side. The target
   * side has no counterpart for them.
   */
  val SOURCE_RCP                  = "type:localfs.source.rcp"
  val SOURCE_INFER_SCHEMA         = "type:localfs.source.inferschema"
  val SOURCE_SCHEMA               = "type:localfs.source.schema"
  val SOURCE_FILE_FORMAT          = "type:localfs.source.fileformat"
  val SOURCE_FIRST_LINE_HEADER    = "type:localfs.source.firstlineheader"
  val SOURCE_FIELD_DELIMITER      = "type:localfs.source.fielddelimiter"
  /**
   * Both a field delimiter key and a field delimiter char key are defined, on both the source and
   * the target side.
   */
  val SOURCE_FIELD_DELIMITER_CHAR = "type:localfs.source.fielddelimiterchar"
  val SOURCE_ROW_DELIMITER        = "type:localfs.source.rowdelimiter"
  val SOURCE_NULL_VALUE           = "type:localfs.source.nullvalue"
  val SOURCE_ESCAPE_CHARACTER     = "type:localfs.source.escapecharacter"
  val SOURCE_QUOTE_CHARACTER      = "type:localfs.source.quotecharacter"
  val SOURCE_ENCODING             = "type:localfs.source.encoding"
  val SOURCE_DATE_FORMAT          = "type:localfs.source.dateformat"
  val SOURCE_TIME_FORMAT          = "type:localfs.source.timeformat"
  val SOURCE_TIMESTAMP_FORMAT     = "type:localfs.source.timestampformat"
  //the JSON path expression to the 'column' in the row where row starts e.g. $.store.books
  val SOURCE_JSON_PATH            = "type:localfs.source.jsonpath"
  //for JSON, how many rows to read and process in the files from local fs to infer the attribute data types
  val SOURCE_JSON_INFER_RECORD_COUNT = "type:localfs.source.jsoninferrecordcount"

  // file settings when using local_fs as target item
  val TARGET_FILE_NAME            = "type:localfs.target.filename"
  /**
   * Write mode and include types are keys that only the target side has. The other target keys
   * mirror the source keys of the same name.
   */
  val TARGET_WRITE_MODE           = "type:localfs.target.writemode"
  val TARGET_FILE_FORMAT          = "type:localfs.target.fileformat"
  val TARGET_FIRST_LINE_HEADER    = "type:localfs.target.firstlineheader"
  val TARGET_INCLUDE_TYPES        = "type:localfs.target.includetypes"
  val TARGET_FIELD_DELIMITER      = "type:localfs.target.fielddelimiter"
  val TARGET_FIELD_DELIMITER_CHAR = "type:localfs.target.fielddelimiterchar"
  val TARGET_ROW_DELIMITER        = "type:localfs.target.rowdelimiter"
  val TARGET_NULL_VALUE           = "type:localfs.target.nullvalue"
  val TARGET_ESCAPE_CHARACTER     = "type:localfs.target.escapecharacter"
  val TARGET_QUOTE_CHARACTER      = "type:localfs.target.quotecharacter"
  val TARGET_ENCODING             = "type:localfs.target.encoding"
  val TARGET_DATE_FORMAT          = "type:localfs.target.dateformat"
  val TARGET_TIME_FORMAT          = "type:localfs.target.timeformat"
  val TARGET_TIMESTAMP_FORMAT     = "type:localfs.target.timestampformat"
}
