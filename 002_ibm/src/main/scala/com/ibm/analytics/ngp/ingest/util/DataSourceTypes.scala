package com.ibm.analytics.ngp.ingest.util

/**
  * Usage:
  * When called by Spark runtime to parse the options and load the data,
  * the name has to be a full permissible class name (or alias), and cannot be a variable.
  *
  * However, where it is not used to call into the Spark runtime,
  * it may be useful to have the data source name defined in a centralized place as a variable,
  * as it enables both ''reuse'' and ease of ''refactoring and maintenance''.
  *
  * Much like in any regular software components,  a variable whose name is self-descriptive,
  * is better than littering the code with literals.
  *
  *
  */
object DataSourceTypes {

  // ----------------------------------------------------------
  // To be used for spark-generic type output
  // ----------------------------------------------------------
  val SPARK_GENERIC = "com.ibm.spark.discover"

  // --------------------------------------------------------------------------
  // To be used for writing/reading with a Spark registered data source
  // --------------------------------------------------------------------------
  //
  val SPARK_CSV = "com.databricks.spark.csv"
  /**
   * Avro and CSV resolve to external Spark packages registered under these names, so those
   * packages must be on the classpath.
   */
  val SPARK_AVRO = "com.databricks.spark.avro"

  val SPARK_PARQUET = "com.databricks.spark.parquet"

  /**
    * Spark format implementation for TXT.
    */
  val SPARK_TEXT = "com.ibm.spark.text"

  // ------------------------------------------------------------------
  // This is used to reference DataWorks format class wherever needed.
  // ------------------------------------------------------------------
  val DATAWORKS = "com.ibm.is.drs.spark.connector"

  /**
    * maps Spark supported format (open source) to the Spark Source Data API.
    * To be extended to any additional format as supported by Spark
    * via a library or implemented by user
    * @param mediaType the media type to map
    * @return the data source package name, or "unknown"
    */
  def getPackageName(mediaType: String): String = {

    // Matching is exact string equality against the CommonMediaTypes constants, so any other
    // spelling of a type falls through to "unknown".
    mediaType match {
      /** handling of CSV sources via com.databricks
        * To process numeric types, the assumption is that we need to be able to operate on the output
        * via numerical operations such as max, min, etc,
        * for which the numeric types are needed not String types.
        */
      case CommonMediaTypes.TEXT_CSV | CommonMediaTypes.TEXT_PLAIN | CommonMediaTypes.TEXT_TAB_SEPERATED_VALUES => {
        // Plain text and tab-separated input are read through the same CSV source as
        // comma-separated input.
        SPARK_CSV
      }
      /** handling of Avro sources via com.databricks
        */
      case CommonMediaTypes.APPLICATION_AVRO => {
        SPARK_AVRO
      }
      /**
        * handling of Parquet schemas via org.apache.spark.sql
        */
      case CommonMediaTypes.APPLICATION_PARQUET => {
        "org.apache.spark.sql.parquet"
      }
      /**
        * handling of JSON -> will be converted to DataFrame
        */
      case CommonMediaTypes.APPLIATION_JSON => {
        "org.apache.spark.sql.json"
      }
      /**
        * use the generic discover method from the spark.sql TXT package
        *
        * This mapping is meant for reading, as %%writing into PDF has no meaning%%.
        * Hence having a mapping from PDF or DOCx to the Spark com.ibm.spark.text package,
        * which provide a reader to any textual format,
        * should in principle provide any textual input format to the data frame reader
        */
      case CommonMediaTypes.APPLICATION_PDF | CommonMediaTypes.APPLICATION_DOC | CommonMediaTypes.APPLICATION_DOCX => {
        // This mapping is for reading only, because these formats are never written here.
        SPARK_TEXT
      }

      // The sentinel is the same literal that DefaultSource treats as a preview-only request when
      // it arrives as getType, so callers must check for it before using the result as a format
      // name.
      case _ => "unknown"
    }

  }

}
