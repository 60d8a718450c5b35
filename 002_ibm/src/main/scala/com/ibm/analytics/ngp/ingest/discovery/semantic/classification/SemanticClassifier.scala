/*
 * Classifies values into semantic data classes and pulls structured fields out of them. Analyzer
 * infers a class name for one value, while SemanticClassifier merges the rule maps of
 * SimpleClassifier and StanClassifier, keyed by class name. Extraction goes to StanClassifier when
 * the rule carries a rule set and to SimpleClassifier otherwise. A display-label map is also built
 * from DataClasses.xml and the DataClasses resource bundle.
 */
package com.ibm.analytics.ngp.ingest.discovery.semantic.classification

import java.io.InputStream
import java.util.ResourceBundle

import com.ibm.analytics.ngp.ingest.{using, normalize}
import com.ibm.infosphere.columnanalysis.ColumnAnalyzer
import com.ibm.iis.dq.stan.api.{RuleSetHandle, StandardizeOptions}
import org.apache.spark.sql.types.StructType

import scala.xml.XML

case class ExtractableClassifier(id: String, rule: String, fields: Seq[String])
case class SemanticRule(id: String, name: String, fields: Array[String],
                        structType: StructType, ruleSet: Option[RuleSetHandle] = None, options: Option[StandardizeOptions] = None)

private[classification] trait Analyzer {
  def getType(v: Any): String = {
    // A new analyzer is created on each call, so no state carries between values; the value is
    // analyzed once with count 1 and summarized, and null is returned when no class is inferred.
    val analyzer = new ColumnAnalyzer()
    analyzer.analyzeValue(normalize(v), 1L);
    analyzer.computeSummary()
    analyzer.getInferredDataClass match {
      case result if result != null => result.getClassName
      case _                        => null
    }
  }
}

private[classification] trait RuleProvider {

  def getRules(): Map[String, SemanticRule]
}

private[classification] trait ValueExtractor {
  def extract(v: String, rule: SemanticRule): Array[String]
}

object SemanticClassifier  extends Analyzer {
  /**
   * Entries are keyed by id; USFirstName and USLastName share the USNAME rule and differ only in
   * the field they select.
   */
  val extractables = Array[ExtractableClassifier](
                                                  new ExtractableClassifier("USAddress", "USADDR", Seq()),
                                                  new ExtractableClassifier("USArea", "USAREA", Seq()),
                                                  new ExtractableClassifier("Name", "USNAME", Seq()),
                                                  new ExtractableClassifier("USFirstName", "USNAME", Seq( "FirstName")),
                                                  new ExtractableClassifier("USLastName", "USNAME", Seq( "PrimaryName")),
                                                  new ExtractableClassifier("OrganizationName", "USNAME", Seq()),
                                                  new ExtractableClassifier("City", "USAREA", Seq())).map { x => x.id -> x }.toMap
  val identifiers: Map[String, String] = {
    val labels = ResourceBundle.getBundle("DataClasses")

    val topLevelLabels = using(getClass().getResourceAsStream("/DataClasses.xml")) { (stream: InputStream) =>
      val xml = XML.load(stream)
      val dataClass = xml \ "DataClass"
      val ids = dataClass.map { x => (x \ "@id").text }
      // The name attribute's first character is dropped to form the bundle key; getString throws
      // if that key is missing, and zipped pairs ids with names by position.
      val names = dataClass.map { x => labels.getString((x \ "@name" text).substring(1)) }
      (ids, names).zipped.toMap
    }
    val nestedLabels = using(getClass().getResourceAsStream("/DataClasses.xml")) { (stream: InputStream) =>
      val xml = XML.load(stream)
      // This second pass reads only DataClass elements nested one level under a top-level
      // DataClass.
      val dataClass = xml \ "DataClass" \ "DataClass"
      val ids = dataClass.map { x => (x \ "@id").text }
      val names = dataClass.map { x => labels.getString((x \ "@name" text).substring(1)) }
      (ids, names).zipped.toMap
    }
    // On a duplicate id, the nested DataClass label from nestedLabels replaces the top-level one.
    topLevelLabels ++ nestedLabels
  }

  /**
   * When both providers define the same class name, the Stan rule replaces the simple one.
   */
  private val rules = SimpleClassifier.getRules ++ StanClassifier.getRules

  /**
    *
    * @param t class name
    */
  def isType(t: String): Boolean = {
    rules.isDefinedAt(t)
  }

  /**
    * The structure of the extracted data.
    * @param t class name
    */
  def getStructType(t: String): StructType = {
    // Throws NoSuchElementException for an unknown name, so callers should check isType first.
    rules(t).structType
  }

  def extract(v: String, t: String): Array[String] = {
    val rule = rules(t)
    rule.ruleSet match {
      case Some(_) => StanClassifier.extract(v, rule)
      case None    => SimpleClassifier.extract(v, rule)
    }
  }
}
