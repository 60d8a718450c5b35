/*
 * Records column profiles in Spark column metadata under fixed key names, and supplies the type
 * checks and value formatting the profilers share. Each get...Profile method copies the metadata
 * it is given into a MetadataBuilder, then adds its arrays under the key constants declared here.
 * date2String turns epoch milliseconds into text, using a time zone read from the column's nested
 * COLUMN_SPEC metadata.
 */
package com.ibm.analytics.ngp.ingest.profile

import java.util.Date

import com.ibm.analytics.ngp.ingest.discovery.InputFormats._
import com.ibm.analytics.ngp.ingest.metadata.MetadataImplicits._
import com.ibm.icu.text.SimpleDateFormat
import com.ibm.icu.util.TimeZone
import org.apache.spark.sql.types._

/**
 * Constants and methods shared by the profilers.
 *
 */
private[ingest] object ProfileUtils {
  /**
   * Statistic names for continuous columns, kept in this fixed order.
   */
  val CONTINUOUS_STATISTICS: Array[String] = Array[String]("count", "minimum", "maximum", "range", "mean", "harmonicMean",
    "variance", "stdDev", "stdErrMean", "coefficientVariation", "skewness", "stdErrSkewness", "kurtosis", "stdErrKurtosis")

  /**
   * Keys come in pairs: the names or labels under one key line up by index with the numbers under
   * its partner key.
   */
  val STATS_NAMES: String = "StatsNames"
  val STATS: String = "Stats" // Related to STATS_NAMES
  val BINS: String = "Bins"
  val VALUES: String = "Values" // Related to BINS
  val BINS2: String = "Bins2"
  val VALUES2: String = "Values2" // Related to BINS2
  val LABELS: String = "Labels"
  val PERCENTAGES: String = "Percentages" // Related to LABELS
  val NUMBER_OF_BINS: String = "numberOfBins"
  val NUMBER_OF_BINS2: String = "numberOfBins2"
  val NUMBER_OF_CATEGORIES: String = "numberOfCategories"
  /**
   * Default counts for the two bin sets and for categories, used when the matching option key is
   * not given.
   */
  val DEFAULT_NUMBER_OF_BINS: Int = 20
  val DEFAULT_NUMBER_OF_BINS2: Int = 50
  val DEFAULT_NUMBER_OF_CATEGORIES: Int = 6

  /*
   * Get metadata for a numeric profile
   */
  def getNumericProfile(
                         statsNames: Array[String],
                         stats: Array[String],
                         bins: Array[Double],
                         values: Array[Long],
                         bins2: Array[Double],
                         values2: Array[Long],
                         metadata: org.apache.spark.sql.types.Metadata): org.apache.spark.sql.types.Metadata = {
    // The incoming metadata is copied first, so its other keys are kept and any old entries under
    // these six keys are replaced by the new arrays.
    new MetadataBuilder().set(metadata)
      .set(STATS_NAMES, statsNames)
      .set(STATS, stats)
      .set(BINS, bins)
      .set(VALUES, values)
      .set(BINS2, bins2)
      .set(VALUES2, values2)
      .build()
  }

  /*
   * Get metadata for a date-time profile
   */
  def getDateTimeProfile(
                          bins: Array[String],
                          values: Array[Long],
                          bins2: Array[String],
                          values2: Array[Long],
                          metadata: org.apache.spark.sql.types.Metadata): org.apache.spark.sql.types.Metadata = {
    // Only the four bin keys are written here, so any StatsNames or Stats already present in the
    // incoming metadata carry over unchanged.
    new MetadataBuilder().set(metadata)
      .set(BINS, bins)
      .set(VALUES, values)
      .set(BINS2, bins2)
      .set(VALUES2, values2)
      .build()
  }

  /*
   * Get metadata for a categorical profile
   */
  def getCategoricalProfile(
                             statsNames: Array[String],
                             stats: Array[String],
                             labels: Array[String],
                             values: Array[Long],
                             percentages: Array[Double],
                             metadata: org.apache.spark.sql.types.Metadata): org.apache.spark.sql.types.Metadata = {
    new MetadataBuilder().set(metadata)
      .set(STATS_NAMES, statsNames)
      .set(STATS, stats)
      .set(LABELS, labels)
      .set(VALUES, values)
      .set(PERCENTAGES, percentages)
      .build()
  }

  /*
    * Checks if a given data type is date or timestamp.
    */
  def isDateTime(dt: org.apache.spark.sql.types.DataType): Boolean = {
    // Matches only these two types, so StringType and every other type return false.
    dt == DateType || dt == TimestampType
  }

  /*
   * Checks if a given data type is numeric.
   */
  def isNumeric(dt: org.apache.spark.sql.types.DataType): Boolean = {
    // Only these six primitive types count as numeric; DecimalType and all other types return
    // false.
    dt == ByteType || dt == ShortType || dt == IntegerType || dt == LongType || dt == FloatType || dt == DoubleType
  }

  /*
   * Converts milliseconds to date or timestamp string.
   */
  def date2String(v: Long, f: StructField): String = {
    // For example, v = 86400000 formats as "1970-01-02" for a DateType column, and as "1970-01-02
    // 00:00:00" for a TimestampType column in UTC.
    val pattern: String = if (f.dataType == TimestampType) {
      "yyyy-MM-dd HH:mm:ss"
    } else {
      "yyyy-MM-dd"
    }
    val sdf: SimpleDateFormat = new SimpleDateFormat(pattern)
    var timeZone = "UTC" // default timezone.
    // UTC is kept unless the field has a COLUMN_SPEC entry that holds a non-null TIME_ZONE string.
    if (f.metadata != org.apache.spark.sql.types.Metadata.empty) {
      if (f.metadata.contains(COLUMN_SPEC)) {
        val m = f.metadata.getMetadata(COLUMN_SPEC)
        if (m.contains(TIME_ZONE)) {
          timeZone = m.getString(TIME_ZONE)
          if (timeZone == null) {
            timeZone = "UTC"
          }
        }
      }
    }
    sdf.setTimeZone(TimeZone.getTimeZone(timeZone))
    sdf.format(new Date(v))
  }

  /*
 * Converts any data type to string
 */
  def any2String(value: Any): String = if (value != null) value.toString else "null"

}
