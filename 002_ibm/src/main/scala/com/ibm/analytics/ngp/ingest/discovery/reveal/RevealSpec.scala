package com.ibm.analytics.ngp.ingest.discovery.reveal

import org.apache.spark.sql.types.{DataType, StringType, StructType}

object RevealSpec {
  val REVEAL = "revealNA"
  val MODE = "mode"
  val ALL = "all"
  val ANY = "any"
  val TYPE = "type"
  val STRING = "string"
  val STRUCT = "struct"
  private val COLUMNS = "columns"
  val BRACKETS = "brackets"
  private val SUPPRESS_BRACKETS = "suppressBrackets"
  private val FILTER = "filter"
  private val DICTIONARY = "dictionary"
  private val PASS = "pass"

  def apply(parameters: Map[String, Any]): Option[RevealSpec] = {
    val r = parameters.getOrElse(REVEAL, None)
    r match {
      case None => None
      case spec: Map[_, _] =>
        val mode = spec.asInstanceOf[Map[String, Any]]
          .getOrElse(MODE, ANY).asInstanceOf[String]
        val _type = spec.asInstanceOf[Map[String, Any]]
          .getOrElse(TYPE, STRING).asInstanceOf[String].toLowerCase
        val revealType: DataType = _type match {
          case STRING => StringType
          // Any type other than "string", in any letter case, gives an empty StructType.
          case _ => StructType(Seq())
        }
        val columns = spec.asInstanceOf[Map[String, Any]]
          .getOrElse(COLUMNS, Array.empty[String]).asInstanceOf[Array[String]]
        val bracketSpec = spec.asInstanceOf[Map[String, Any]]
          .getOrElse(BRACKETS, None)

        val brackets: (String, String) = bracketSpec match {
          // A single string sets only the opening bracket, and the closing one stays null.
          case s: String => (s, null)
          // Type erasure means any pair matches here. Both elements must be non-null, because
          // toString is called on each.
          case t: (String, String) @unchecked => (t._1.toString, t._2.toString)
          case _ => (null, null)
        }

        // The value must be a Boolean. A string such as "true" fails when it is unboxed.
        val pass = spec.asInstanceOf[Map[String, Boolean]]
          .getOrElse(PASS, false)

        val suppressBrackets = spec.asInstanceOf[Map[String, Boolean]]
          .getOrElse(SUPPRESS_BRACKETS, false)

        val filter = RevealFilterType.find(
          spec.asInstanceOf[Map[String, String]]
            .getOrElse(FILTER, RevealFilterType.NONE.toString).toLowerCase.capitalize
        ) match {
          case Some(f: RevealFilterType.RevealFilterType) => f
          case _ => RevealFilterType.NONE
        }
        val dictionary: Array[Any] = spec.asInstanceOf[Map[String, Array[Any]]]
          .getOrElse(DICTIONARY, None) match {
          case d: Array[Any] => d
          case _ => Array.empty[Any]
        }

        // The revealed set always starts empty and is filled later through withRevealed.
        Some(new RevealSpec(mode, revealType, columns, Set.empty[Int],
          brackets, suppressBrackets, pass, filter, dictionary))
    }
  }

}

/**
  * @param mode - plugin operation mode: [all, any]
  * @param revealType - A [[DataType]]; replacement type
  * @param columns - Array of column names; columns to be revealed
  * @param revealed - Set of revealed columns indices
  * @param brackets - A pair of brackets to enclose replacement values; optional
  * @param pass - pass flag
  *
  *             Examples;
  *             1. The spec in JSON format:
  *             {
  *             "revealNA": {
  *             "mode": any|all,
  *             "type": string|struct,
  *             "columns": ["column name", ...],
  *             "brackets": "[]" | ("<", ">"),
  *             "pass": true|false
  *             }
  *             }
  *             2. The spec in case class representation:
  *             {{{
  *             RevealSpec(mode: 'all',
  *             revealType: StringType,
  *             columns: Array('test', 'col1'),
  *             revealed: Set.empty,
  *             brackets: ('[', ']'),
  *             pass: false
  *             }}}
  */
case class RevealSpec(mode: String,
                      revealType: DataType,
                      columns: Array[String],
                      revealed: Set[Int] = Set.empty,
                      brackets: (String, String),
                      suppressBrackets: Boolean = false,
                      pass: Boolean = false,
                      filter: RevealFilterType.RevealFilterType = RevealFilterType.NONE,
                      dictionary: Array[Any] = Array.empty) extends Serializable {


  def isReveable(colName: String): Boolean = {
    // An empty column list makes every column revealable.
    columns.isEmpty || columns.contains(colName)
  }

  /**
   * True when at least one bracket is set, so a lone opening string counts.
   */
  def hasBrackets(): Boolean = !(brackets._1 == null && brackets._2 == null)

  def withRevealed(r: Set[Int]): RevealSpec = {
    this.copy(revealed = r)
  }

  def withPass(f: Boolean): RevealSpec = {
    this.copy(pass = f)
  }

}
