package com.ibm.analytics.ngp.ingest

import com.ibm.analytics.ngp.ingest.discovery.reveal.RevealSpec
import com.ibm.analytics.ngp.ingest.discovery.semantic.SemanticTypeInferer
import com.ibm.analytics.ngp.ingest.infer.InferTypes
import org.apache.spark.sql.DataFrame

import scala.collection.mutable

/**
  * Runs type inference on a DataFrame, enriching either primitive or semantic types
  *
  */
private[ingest] object RevealNA {

  def apply(original: DataFrame, parameters: Map[String, Any] = Map[String, Any]()): DataFrame = {
    val resultOptions: mutable.Map[String, Any] = mutable.Map()
    resultOptions ++= parameters
    // Defaults to every column. The value must be an Array[String], or the cast throws.
    val toBeInferred: Array[String] = parameters.getOrElse(EnrichOptions.COLUMNS, original.columns)
      .asInstanceOf[Array[String]]
    //TODO interface should always have a list of columns to make the contract clear
    if (toBeInferred.length > 0) {
      // user selected columns
      resultOptions.put(EnrichOptions.COLUMNS, toBeInferred)
    }

    // Semantic inference is off unless requested.
    val inferSemanticTypes: Boolean = parameters.getOrElse(EnrichOptions.SEMANTIC_TYPES, false).asInstanceOf[Boolean]

    // Primitive types are enriched only when the frame has no semantic definition and semantic
    // types were not requested. The REVEAL options are the caller's parameters minus the flag
    // being set here.
    resultOptions ++=
      (
        if (!SemanticTypeInferer.isSemanticDefined(original) && !inferSemanticTypes) {
          // user does not have semantic set up, or explicitly call this method to enrich primitive types
          Map(EnrichOptions.PRIMITIVE_TYPES -> true, RevealSpec.REVEAL -> (parameters.toMap - EnrichOptions.PRIMITIVE_TYPES))
        } else {
          Map(EnrichOptions.SEMANTIC_TYPES -> true, RevealSpec.REVEAL -> (parameters.toMap - EnrichOptions.SEMANTIC_TYPES))
        }
        )

    val _options: Map[String, Any] = DefaultOptionsUtil.mergeDefaultOptions(original, resultOptions.toMap)
    InferTypes.runOldTypeInferrence(original, _options)
  }

}
