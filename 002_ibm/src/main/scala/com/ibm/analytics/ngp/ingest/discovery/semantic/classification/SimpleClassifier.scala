/*
 * Builds one rule for each identifier that is not extractable, keyed by the identifier's value,
 * with a single nullable string column named after that value; extraction returns the input
 * unchanged.
 */
package com.ibm.analytics.ngp.ingest.discovery.semantic.classification

import org.apache.spark.sql.types.{ StringType, StructField, StructType }

private[classification] object SimpleClassifier extends Analyzer with RuleProvider with ValueExtractor {
  val rules = SemanticClassifier.identifiers
    .filter { case (key, _) => !SemanticClassifier.extractables.keySet.contains(key) }
    .map { case (key, value) => value -> SemanticRule(key, value, Array[String](value), StructType(Array(StructField(value, StringType, true)))) }.toMap
  def getRules() = rules
  def extract(v: String, rule: SemanticRule) = Array[String](v)
}
