/*
 * Stand-in for the data quality standardization service API, which no registry serves. It knows the
 * rule sets USADDR (a US street line), USAREA (city, state and ZIP code) and USNAME (a person's or an
 * organization's name), and splits the values it is given into the rule set's fields by the words
 * they hold. Output is upper case unless the options ask to preserve the case. Only the members the
 * project calls are here.
 */
package com.ibm.iis.dq.stan.api

import scala.collection.JavaConverters._

sealed trait EngineType
object EngineType {
  case object JAVA_ENGINE extends EngineType
}

sealed trait CaseMode
object CaseMode {
  case object UPPER extends CaseMode
  case object PRESERVE extends CaseMode
}

case class RuleSetHandle(name: String)

class StandardizeOptions extends Serializable {
  private var casing: CaseMode = CaseMode.UPPER
  private var fields: Seq[String] = Seq()

  def setOutputCasing(mode: CaseMode): Unit = casing = mode
  def getOutputCasing: CaseMode = casing
  def setOutputFields(names: java.util.List[String]): Unit = fields = names.asScala.toList
  def getOutputFields: Seq[String] = fields
}

/** The fields of one standardized record; a requested field the value did not fill is empty. */
class StandardizationResult(values: Map[String, String], fields: Seq[String]) {
  def getValueByFieldName(name: String): String =
    if (fields.isEmpty || fields.contains(name)) values.getOrElse(name, "")
    else throw new IllegalArgumentException(s"$name is not an output field")
}

class RuleSetCatalog {
  def getRuleSet(name: String): RuleSetHandle =
    if (StandardizationService.parsers.contains(name)) RuleSetHandle(name)
    else throw new IllegalArgumentException(s"No rule set $name")
}

object StandardizationServiceFactory {
  def createService(engine: EngineType): StandardizationService = new StandardizationService
}

object StandardizationService {
  private val directionals = Set("N", "S", "E", "W", "NE", "NW", "SE", "SW", "NORTH", "SOUTH", "EAST", "WEST")
  private val streetTypes = Set("ST", "STREET", "AVE", "AVENUE", "RD", "ROAD", "BLVD", "BOULEVARD", "DR", "DRIVE",
    "LN", "LANE", "WAY", "CT", "COURT", "PL", "PLACE", "TER", "TERRACE", "PKWY", "PARKWAY", "HWY", "HIGHWAY")
  private val unitTypes = Set("APT", "APARTMENT", "SUITE", "STE", "UNIT", "#")
  private val prefixes = Set("MR", "MRS", "MS", "MISS", "DR", "PROF")
  private val suffixes = Set("JR", "SR", "II", "III", "IV")
  private val organizations = Set("INC", "CORP", "CORPORATION", "LLC", "LTD", "COMPANY", "CO", "GROUP", "BANK", "UNIVERSITY")
  private val givenNames = Set("JAMES", "JOHN", "ROBERT", "MICHAEL", "WILLIAM", "DAVID", "RICHARD", "JOSEPH", "THOMAS",
    "CHARLES", "MARY", "PATRICIA", "JENNIFER", "LINDA", "ELIZABETH", "BARBARA", "SUSAN", "JESSICA", "SARAH", "KAREN",
    "ANNE", "EMILY")

  private def word(t: String): String = t.stripSuffix(".").toUpperCase

  /** street line up to the first comma: number, directionals, name, type, unit; the rest is unhandled */
  private def address(v: String): Map[String, String] = {
    val (line, rest) = v.span(_ != ',')
    var t = line.split("\\s+").filter(_.nonEmpty).toList
    var out = Map("UnhandledData" -> rest.drop(1).trim)
    val unit = t.indexWhere(x => unitTypes(word(x)) || x.startsWith("#"))
    if (unit >= 0) {
      val (u, value) = if (t(unit).length > 1 && t(unit).startsWith("#")) ("#", t(unit).drop(1)) else (t(unit), t.drop(unit + 1).mkString(" "))
      out ++= Map("UnitType" -> u, "UnitValue" -> value)
      t = t.take(unit)
    }
    if (t.nonEmpty && t.head.head.isDigit) { out += "HouseNumber" -> t.head; t = t.tail }
    if (t.length > 1 && directionals(word(t.head))) { out += "StreetPrefixDirectional" -> t.head; t = t.tail }
    if (t.length > 1 && directionals(word(t.last))) { out += "StreetSuffixDirectional" -> t.last; t = t.init }
    if (t.length > 1 && streetTypes(word(t.last))) { out += "StreetSuffixType" -> t.last; t = t.init }
    out + ("StreetName" -> t.mkString(" "))
  }

  /** city, then a two-letter state and a ZIP code with its optional +4 */
  private def area(v: String): Map[String, String] = {
    val Area = """(.*?)[,\s]\s*([A-Za-z]{2})(?:\s+(\d{5})(?:-(\d{4}))?)?""".r
    v match {
      case Area(city, state, zip, zip4) => Map("CityName" -> city.trim, "StateAbbreviation" -> state,
        "ZipCode" -> Option(zip).getOrElse(""), "Zip4" -> Option(zip4).getOrElse(""))
      case _ => Map("CityName" -> v)
    }
  }

  /** "[prefix] first [middle] last [suffix]", "last, first [middle]", an organization or a single name */
  private def name(v: String): Map[String, String] = {
    var t = v.split("\\s+").filter(_.nonEmpty).toList
    if (t.nonEmpty && organizations(word(t.last))) return Map("PrimaryName" -> v)
    var out = Map[String, String]()
    if (t.length > 1 && prefixes(word(t.head))) { out += "NamePrefix" -> t.head; t = t.tail }
    if (t.length > 1 && suffixes(word(t.last))) { out += "NameSuffix" -> t.last; t = t.init }
    val comma = t.headOption.exists(_.endsWith(","))
    t = t.map(_.stripSuffix(","))
    val (first, middle, last) = t match {
      case Nil => ("", Nil, "")
      case List(one) => if (givenNames(word(one))) (one, Nil, "") else ("", Nil, one)
      case l if comma => (l(1), l.drop(2), l.head)
      case l => (l.head, l.slice(1, l.length - 1), l.last)
    }
    out ++ Map("FirstName" -> first, "MiddleName" -> middle.mkString(" "), "PrimaryName" -> last)
  }

  val parsers: Map[String, String => Map[String, String]] =
    Map("USADDR" -> address _, "USAREA" -> area _, "USNAME" -> name _)
}

class StandardizationService {
  private val catalog = new RuleSetCatalog

  def getCatalog: RuleSetCatalog = catalog

  /** Standardizes the values, joined by spaces, as one record of the rule set. */
  def standardize(ruleSet: RuleSetHandle, values: Array[Object], options: StandardizeOptions): StandardizationResult = {
    val text = values.filter(_ != null).mkString(" ").trim
    val fields = StandardizationService.parsers(ruleSet.name)(text).filter(_._2.nonEmpty)
    val cased = if (options.getOutputCasing == CaseMode.PRESERVE) fields else fields.mapValues(_.toUpperCase).toMap
    new StandardizationResult(cased, options.getOutputFields)
  }
}
