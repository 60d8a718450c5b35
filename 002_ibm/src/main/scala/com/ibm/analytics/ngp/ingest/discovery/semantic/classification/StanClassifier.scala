/*
 * Builds standardization-based rules for each extractable classification and applies them to
 * single values. Each rule is keyed by the classification's identifier and holds its output
 * fields, taken from the entry or, when none are given, from the rule set's bundled JSON
 * description, plus the catalog rule set and options that extract later uses.
 */
package com.ibm.analytics.ngp.ingest.discovery.semantic.classification

import scala.collection.JavaConversions.seqAsJavaList
import com.ibm.analytics.ngp.ingest.using
import org.apache.spark.sql.types.{ StringType, StructField, StructType }
import com.ibm.iis.dq.stan.api.CaseMode
import com.ibm.iis.dq.stan.api.EngineType.JAVA_ENGINE
import com.ibm.iis.dq.stan.api.StandardizationServiceFactory
import com.ibm.iis.dq.stan.api.StandardizeOptions
import org.json4s.DefaultFormats
import org.json4s.JsonAST.JArray
import org.json4s.jackson.JsonMethods.parse
import org.json4s.jvalue2monadic
import org.json4s.stream2JsonInput

private[classification] object StanClassifier extends RuleProvider with ValueExtractor {

  /**
   * One Java-engine service serves both the catalog lookups while rules are built and every later
   * extract call.
   */
  val service = StandardizationServiceFactory.createService(JAVA_ENGINE)

  // reads the names of the "BI" columns of a rule set from its bundled JSON description
  private def getFields(rule: String): List[String] = using(getClass.getResourceAsStream("/rulesets/" + rule + ".json")) {
    stream =>
      val json = parse(stream)
      implicit val formats = DefaultFormats
      val columns = (json \ "columns").asInstanceOf[JArray]
      columns
        .values
        .filter { x => x.asInstanceOf[Map[String, String]]("usage") == "BI" }
        .map { x => x.asInstanceOf[Map[String, String]]("name") }
    }

  private def struct(fields: Seq[String]): StructType =
    StructType(
      fields
      .map {
        field =>
        StructField(field, StringType, true)
      }
      .toArray
    )

  val rules = SemanticClassifier.extractables
    .map { case (key, value) =>
      // Every extractable key must also appear in identifiers, otherwise this map lookup throws.
      val k = SemanticClassifier.identifiers(key)
      // An empty field list means all "BI" columns of the rule set are output.
      val fields = value.fields.length match {
        case 0 => getFields(value.rule)
        case _ => value.fields
      }

      val options = new StandardizeOptions
      options.setOutputCasing(CaseMode.PRESERVE)
      options.setOutputFields(seqAsJavaList(fields))

      k -> SemanticRule(
        key,
        k,
        fields.toArray,
        struct(fields),
        Some(service.getCatalog.getRuleSet(value.rule)),
        Some(options))
    }.toMap

  def getRules() = rules
  def extract(v: String, rule: SemanticRule) = {
    // Runs the single value as a one-element input record; ruleSet and options are always set for
    // rules built here.
    val r = service.standardize(rule.ruleSet.get, Array[Object](v), rule.options.get)
    // Values come back in rule.fields order, matching the struct's column order.
    rule.fields.map(r.getValueByFieldName(_))
  }
}
