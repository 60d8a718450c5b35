package com.ibm.analytics.ngp.ingest.infer

import com.ibm.analytics.ngp.ingest.enrich.Enrich
import com.ibm.analytics.ngp.ingest.discovery.DiscoveryUtils
import com.ibm.analytics.ngp.ingest.exceptions.NonExistantColumnException
import org.apache.spark.sql.DataFrame
import org.slf4j.LoggerFactory
import com.ibm.analytics.ngp.ingest.{EnrichOptions, RevealNA}
import com.ibm.analytics.ngp.ingest.discovery.reveal.{RevealMode, RevealSpec, RevealType}

/**
  * Class to wrap the infer parameters used to configure Enrich type
  *
  * @param df   The DataFrame to which the metadata enrichment will apply
  * @param enrichType The infer parameter object
  */
class EnrichType private[ingest](df: DataFrame, private[infer] val enrichType: EnrichType) extends Enrich {

  private val logger = LoggerFactory.getLogger(this.getClass)

  private[ingest] def this(df: DataFrame) {
    this(df, null)
  }

  // The other object's options are copied entry by entry when this one is built. Options added to
  // either object afterwards are not shared.
  if (enrichType != null) {
    enrichType.getOptionsMap foreach (x => add(x._1, x._2))
  }

  /**
   * Infers the types of the columns in the associated dataframe.
   * Returns a dataframe in which fields have been cast to the new inferred type.
   *
   * @return Returns a dataframe where the data types of
   *         the fields are either unchanged or cast to the new
   *         discovered types (if the discovered type is different from
   *         the current type and the column is included in the
   *         inference configuration)
   */
  def convertTypes(): DataFrame = {
    logger.info("Convert to inferred types")
    // This flag is the only difference from inferTypes. It stays in the map, so later inferTypes
    // or revealNA calls on this object also see it.
    add(EnrichOptions.EXTRACT_FIELDS, value = true)
    InferTypes.execute(df, this.getOptionsMap.toMap)
  }

  /**
   * This function takes as a parameter, an array of column names that are
   * the candidates for type inference.
   *
   * @param cols list of names of columns to run the inference on
   * @throws com.ibm.analytics.ngp.ingest.exceptions.NonExistantColumnException if a column name doesn't exist within
   *                                        the dataframe
   */
  def setColumnsToInfer(cols: Array[String]): EnrichType = {
    logger.info(s"Setting columns to infer: ${if (cols == null) "null" else cols.mkString(",")}")
    // A null or empty array stores nothing and keeps any earlier column list. Every name is
    // checked before the add, so one unknown name throws and nothing is stored. Names must match
    // exactly, including case.
    if (cols != null && cols.length > 0) {
      // Every column must exist in the dataframe
      cols.foreach(col =>
        if (!df.columns.exists(_ == col))
          throw new NonExistantColumnException(s"Column '$col' does not exist!")
      )
      add(EnrichOptions.COLUMNS, cols)
    }
    this
  }

  /**
    * Whether grouping is used or not during inference
    *
    * @param grouping a boolean to indicate if we are inferring types with the assumption that groupings were used
    */
  def setGrouping(grouping: Boolean): EnrichType = {
    logger.info(s"Setting groupingUsed $grouping for infer")
    add(EnrichOptions.GROUPING_USED, grouping)
    this
  }

  /**
    * Explicitly set the grouping separator used for inference
    *
    * @param separator the grouping separator (generally either "." or ",")
    */
  def setGroupingSeparator(separator: String): EnrichType = {
    logger.info(s"Setting groupingSeparator $separator for infer")
    add(EnrichOptions.GROUPING_SEPARATOR, separator)
    this
  }

  /**
    * Explicitly set the decimal separator used for inference
    *
    * @param separator the decimal separator (generally either "." or ",")
    */
  def setDecimalSeparator(separator: String): EnrichType = {
    logger.info(s"Setting decimalSeparator $separator for infer")
    add(EnrichOptions.DECIMAL_SEPARATOR, separator)
    this
  }

  /**
    * Whether format discovery should be employed.
    *
    * @param discovery a boolean indicating whether to employ format discovery or not
    */
  def setFormatDiscovery(discovery: Boolean): EnrichType = {
    logger.info(s"Setting discovery $discovery for infer")
    add(EnrichOptions.DISCOVERY, discovery)
    this
  }

  /**
    * The Locale used for the locale-specific thousands grouping and decimal formats.
    *
    * @param str a legitimate string representation of a Java Locale (e.g. "en" or "en_US")
    */
  def setLocale(str: String): EnrichType = {
    logger.info(s"Setting locale $str for infer")
    // This key is a literal string rather than an EnrichOptions constant, like dateFormat,
    // timestampFormat and handleDateTime below.
    add("locale", str)
    this
  }

  /**
    * Sets the string that indicates a date format. This applies to date type.
    */
  def setDateFormat(dateFormat: String): EnrichType = {
    logger.info(s"Setting dateformat $dateFormat")
    add("dateFormat", dateFormat)
    this
  }

  /**
    * Sets the string that indicates a timestamp format. This applies to timestamp type.
    */
  def setTimestampFormat(timeFormat: String): EnrichType = {
    logger.info(s"Setting timestampformat $timeFormat")
    add("timestampFormat", timeFormat)
    this
  }

  /**
   * Sets the string that indicates a time zone.
   * @param timezone the time zone
   */
  def setTimezone(timezone: String): EnrichType = {
    logger.info(s"Setting timeZone $timezone")
    add(EnrichOptions.TIMEZONE, timezone)
    this
  }

  /**
    * Whether date-time, timestamp format parsing is activated or not.
    */
  def inferDateTime(dateTime: Boolean): EnrichType = {
    logger.info(s"Setting date-time format parsing on/off: $dateTime")
    add("handleDateTime", dateTime)
    this
  }

  /**
   * Threshold percentage, between 0 and 100
   */
  def setThreshold(threshold: Int): EnrichType = {
    logger.info(s"Setting threshold to $threshold")
    // Both bounds are inclusive, so 0 and 100 are accepted. An out-of-range value throws before
    // anything is stored, so the previous threshold stays.
    if(threshold >= 0 && threshold <= 100) {
      add(DiscoveryUtils.THRESHOLD, threshold)
      this
    }
    else {
      throw new IllegalArgumentException("Threshold percentage should be between 0 - 100")
    }
  }

  /**
   * Infer semantic type: sets a configuration flag (on by default)
   */
  def semanticType(semanticInference: Boolean = true): EnrichType = {
    logger.info(s"semantic type inference set to $semanticInference")
    add(InferSpecs.SEMANTIC_TYPE_INFER, semanticInference)
    this
  }

  /**
   * Turns semantic type inference on
   */
  def semanticType: EnrichType = semanticType()

  def inferTypes(): DataFrame = {
    // Unlike convertTypes, this does not set EXTRACT_FIELDS itself.
    InferTypes.execute(df, this.getOptionsMap.toMap)
  }

  /**
  * Reveal the hidden missing values
   *
   * @return a new dataframe with nullified columns, representing missing values.
   */
  def revealNA(): DataFrame = {
    // All options set so far are passed, including the inference settings.
    RevealNA(df, this.getOptionsMap.toMap)
  }

  /**
    * Sets the type used when revealing missing values.
    *
    * @param typ a Reveal type value
    */
  def setRevealType(typ: RevealType.Value): EnrichType = {
    logger.info(s"Setting type for revealNA to $typ")
    // The enum's name is stored as a string, not the enum value itself.
    add(RevealSpec.TYPE, typ.toString)
    this
  }

  /**
    * Sets the mode used when revealing missing values.
    *
    * @param mode a Reveal mode value
    */
  def setRevealMode(mode: RevealMode.Value): EnrichType = {
    logger.info(s"Setting mode for revealNA to $mode")
    add(RevealSpec.MODE, mode.toString)
    this
  }

  /**
    * Sets the brackets that embrace a string signifying missing values.
    *
    * @param brackets a tuple of brackets e.g. ('[[', ']]')
    */
  def setRevealBrackets(brackets: (String, String)): EnrichType = {
    logger.info(s"Setting brackets for revealNA to $brackets")
    // The tuple is stored as given, opening bracket first.
    add(RevealSpec.BRACKETS, brackets)
    this
  }
}
