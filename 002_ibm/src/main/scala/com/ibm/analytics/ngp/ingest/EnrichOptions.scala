package com.ibm.analytics.ngp.ingest

import com.ibm.analytics.ngp.ingest.discovery.semantic.SemanticTypeInferer
import com.ibm.analytics.ngp.ingest.infer.InferTypes
import com.ibm.analytics.ngp.ingest.profile.{Profile, ShowProfile}
import com.ibm.analytics.ngp.ingest.render.Render
import org.apache.spark.sql.DataFrame

import scala.collection.mutable.HashMap

object EnrichOptions {
  val COLUMNS = "columns"
  val USE_INFERRED_TYPE = "useInferredType"
  val EXTRACT_FIELDS = "extractFields"
  val SEMANTIC_TYPES = "semanticTypes"
  val PRIMITIVE_TYPES = "primitiveTypes"
  val GROUPING_USED = "groupingUsed"
  val DECIMAL_SEPARATOR = "decimalSeparator"
  val GROUPING_SEPARATOR = "groupingSeparator"
  val DISCOVERY = "discovery"
  val TIMEZONE = "timeZone"
}

/**
  * Ingest API to handle ingest actions over a data frame.
  * This class represents semantics of what is applied to a data frame.
  *
  * @param dfInput the data frame the actions are applied to
  */
class Enrich(dfInput: DataFrame) {

  /*
    Defines the extra option for a given transformation.
    These options are used during the invocation of an action.
 */
  private var extraOptions = new HashMap[String, Any]()

  /**
    * Adds an input option for the underlying data source.
    *
    */
  def option(key: String, value: Any): Enrich = {
    // A repeated key replaces the earlier value, so the last call wins.
    this.extraOptions += (key -> value)
    this
  }

  /**
    * Adds extra options for the underlying data source.
    *
    */
  def options(params: Map[String, Any]): Enrich = {
    // Keys in params overwrite any options already set under the same key.
    this.extraOptions ++= params
    this
  }

  /**
    * Discover the data types of the columns of the data frame,
    * using the extra options merged with the default options.
    */
  def inferTypes: DataFrame = {
    // Options are copied to an immutable map here, so later option calls do not affect this
    // result.
    val options = DefaultOptionsUtil.mergeDefaultOptions(dfInput, extraOptions.toMap)
    InferTypes.execute(dfInput, options)
  }

  /**
    * Reveals the values of the data frame that stand for missing data,
    * using the extra options.
    */
  def revealNA: DataFrame = {
    // Unlike inferTypes, convert and profile, this passes only the caller's options, without
    // merged defaults.
    RevealNA(dfInput, extraOptions.toMap)
  }

  /**
    * Applies decoding to the input data frame. Returns a data frame
    * where string encoded values were converted to a type consistent with the content
    * of the string field.
    *
    * @return a data frame where the inferred columns were converted to the inferred type
    */
  def convert: DataFrame = {
    val currOptions = DefaultOptionsUtil.mergeDefaultOptions(dfInput, extraOptions.toMap)

    val inferSemanticTypes =
      // A value that is not a Boolean makes this cast throw a ClassCastException.
      currOptions.getOrElse(EnrichOptions.SEMANTIC_TYPES, false).asInstanceOf[Boolean]

    val options =
      // Semantic mode applies when the frame already has semantics or the option asks for it.
      // Removing primitiveTypes last drops it even if the caller set it.
      if (SemanticTypeInferer.isSemanticDefined(dfInput) || inferSemanticTypes) {
        // semantics override primitive types
        currOptions.toMap +
          (EnrichOptions.SEMANTIC_TYPES -> true) +
          (EnrichOptions.EXTRACT_FIELDS -> true) -
          EnrichOptions.PRIMITIVE_TYPES
      }
      else {
        // default use primitive types
        currOptions.toMap +
          (EnrichOptions.PRIMITIVE_TYPES -> true) +
          (EnrichOptions.EXTRACT_FIELDS -> true)

      }

    InferTypes.runTypeInferrence(dfInput, options)
  }

  /**
    * Outputs the results of the enrichment.
    */
  def output: String = {
    Output(dfInput)
  }


  /** Generates a profile report for a dataset */
  def profile: DataFrame = {
    val options = DefaultOptionsUtil.mergeDefaultOptions(dfInput, extraOptions.toMap)
    Profile.profile(dfInput, options)
  }

  /** Returns a dataset name built from the current timestamp */
  def register: String = {
    val options = extraOptions.toMap
    // Tenths of a second, e.g. 123456789 ms gives "dataset1234567", so two calls within the same
    // 100 ms return the same name.
    val timestampLong: Long = System.currentTimeMillis / 100
    val timestamp: String = timestampLong.toString
    val name = options.getOrElse("name", s"dataset$timestamp")
    val tags = options.getOrElse("tags", "")
    s"dataset$timestamp"
  }

  /** Show the profile report for a dataset */
  def showProfile = {
    val options = extraOptions.toMap
    val valueDistribOption: Boolean = options.getOrElse("valueDistributions", false).asInstanceOf[Boolean]
    val typeDistribOption: Boolean = options.getOrElse("typeDistributions", false).asInstanceOf[Boolean]

    // The two checks are independent: both reports, one, or neither may be shown.
    if (valueDistribOption) println(ShowProfile.showValueDistribution(dfInput))
    if (typeDistribOption) println(ShowProfile.showTypeDistribution(dfInput))
  }

  /**
    * Show the types of the dataframe columns that were discovered
    */
  def showTypes: String = {
    ShowTypes.showDiscoveredTypes(dfInput)
  }

  /**
    * Renders a dataset to a visualization.
    *
    * @param mode Visualization mode
    */
  def render(mode: String): DataFrame = {
    Render(dfInput, mode)
  }
}
