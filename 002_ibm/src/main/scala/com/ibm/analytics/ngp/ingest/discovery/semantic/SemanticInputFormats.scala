/*
 * Builds a per-column map of semantic type specs from one of two sources: the "inputFormats"
 * entries of a parameter map, or the column metadata of a DataFrame. In both cases only columns
 * whose type SemanticClassifier.isType accepts are kept. Each source answers lookups by column
 * name and lists its columns. ParameterizedInputFormats merges column by column into a new
 * anonymous instance, while the DataFrame-based one and that anonymous result just return the
 * argument.
 */
package com.ibm.analytics.ngp.ingest.discovery.semantic

import com.ibm.analytics.ngp.ingest.discovery.ValueType
import com.ibm.analytics.ngp.ingest.discovery.semantic.classification.SemanticClassifier
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.Metadata

/**
 * The default is the string form of ValueType.UNKNOWN, which the parameter path uses to mark
 * columns it then drops.
 */
case class SemanticColumnSpec(semanticType: String = ValueType.UNKNOWN.toString) {

  def merge(that: SemanticColumnSpec): SemanticColumnSpec = {
    // The spec has a single field for now, so this spec's type is kept.
    SemanticColumnSpec(this.semanticType)
  }

  def withParameters(parameters: Map[String, Any]): SemanticColumnSpec = {
    this.copy()
  }

}

private[semantic] trait SemanticInputFormats {

  def apply(c: String): Option[SemanticColumnSpec]

  def merge(that: SemanticInputFormats): SemanticInputFormats

  def columns(): Array[String]

  def isEmpty(): Boolean

}

object SemanticInputFormats {
  val INPUT_FORMATS: String = "inputFormats"
  val COLUMN: String = "column"
  val TYPE: String = "type"
  val COLUMN_SPEC: String = "columnSpec"

  def apply(parameters: Map[String, Any]): SemanticInputFormats = {
    new ParameterizedInputFormats(parameters)
  }

  def apply(df: DataFrame): SemanticInputFormats = {
    new DataFrameInputFormats(df)
  }
}

class DataFrameInputFormats(df: DataFrame) extends SemanticInputFormats {

  import SemanticInputFormats._

  import SemanticConversionImplicits._

  val _columns = df.columns

  val data: Map[String, SemanticColumnSpec] =
    (for {
      i <- 0 until _columns.size
      // A column qualifies only when its metadata holds a columnSpec whose type the classifier
      // accepts; all other columns are left out of data.
      if isSemantic(df.schema(_columns(i)).metadata)
    } yield _columns(i) -> df.schema(_columns(i)).metadata.metadata2ColumnSpec).toMap

  def columns(): Array[String] = {
    data.keys.toArray
  }

  private def isSemantic(m: Metadata): Boolean = {
    if (m.contains(COLUMN_SPEC)) {
      SemanticClassifier.isType(m.getMetadata(COLUMN_SPEC).getString(TYPE))
    } else {
      false
    }
  }

  override def apply(c: String): Option[SemanticColumnSpec] = {
    // None is the fallback value, so a missing column matches the second case and an absent name
    // yields None.
    data.getOrElse(c, None) match {
      case s: SemanticColumnSpec => Some(s)
      case None => None
    }
  }

  /**
   * Merging with any other formats yields the other formats unchanged, so this instance's specs
   * are discarded.
   */
  override def merge(that: SemanticInputFormats): SemanticInputFormats = {
    // the given formats replace these
    that
  }

  override def isEmpty(): Boolean = data.isEmpty
}

class ParameterizedInputFormats(val parameters: Map[String, Any])
  extends SemanticInputFormats {
  import SemanticInputFormats._

  val inputFormatEntries: Array[Map[String, Any]] =
    // An absent inputFormats key gives an empty entry array, so data ends up empty.
    parameters.getOrElse(INPUT_FORMATS, None) match {
      case recs: Array[Map[String, Any]] => recs
      case None => Array[Map[String, Any]]()
    }

  /**
   * Each entry becomes column name -> spec; an entry lacking a column key is keyed by the UNKNOWN
   * string, and with duplicate names the later entry wins. For example, entries (column a, type T)
   * and (column b, no type) give b an UNKNOWN spec, which the filter drops, leaving only a when T
   * is accepted.
   */
  val data: Map[String, SemanticColumnSpec] =
    (inputFormatEntries.map(t => t.getOrElse(COLUMN, ValueType.UNKNOWN.toString).toString ->
      columnSpec(t))(collection.breakOut): Map[String, SemanticColumnSpec])
    .filter { // drop columns of unknown type
      case (_, cs) => cs.semanticType != ValueType.UNKNOWN.toString
    }

  def columnSpec(x: Map[String, Any]): SemanticColumnSpec = {
    SemanticColumnSpec(
      x.getOrElse(TYPE, None) match {
        case None => ValueType.UNKNOWN.toString
        // A type string the classifier rejects is treated like a missing type.
        case s: String => if (SemanticClassifier.isType(s)) s else ValueType.UNKNOWN.toString
      }).withParameters(parameters)
  }

  def columns(): Array[String] = {
    data.keys.toArray
  }

  override def isEmpty(): Boolean = data.isEmpty

  /* order the pair in non-decreasing order */
  private def orderTuple2(t: (Double, Double)): (Double, Double) = {
    (math.min(t._1, t._2), math.max(t._1, t._2))
  }

  override def apply(c: String): Option[SemanticColumnSpec] =
    data.getOrElse(c, None) match {
      case s: SemanticColumnSpec => Some(s)
      case None => None
    }

  override def merge(that: SemanticInputFormats): SemanticInputFormats = {
    // The union of both sides' column names, with each name taken once.
    val names: Array[String] = (this.columns() ++ that.columns()).distinct
    val data: Map[String, SemanticColumnSpec] = names.foldLeft(Map[String, SemanticColumnSpec]())({
      case (result, name) =>
        (this(name), that(name)) match {
          // When both sides hold a name, c1.merge(c2) keeps this side's type.
          case (Some(c1: SemanticColumnSpec), Some(c2: SemanticColumnSpec)) => result ++ Map(name -> c1.merge(c2))
          case (Some(c1: SemanticColumnSpec), _) => result ++ Map(name -> c1)
          case (_, Some(c2: SemanticColumnSpec)) => result ++ Map(name -> c2)
          case _ => result ++ Map()
        }
    })
    // The merged result merges by returning its argument, like DataFrameInputFormats.
    new SemanticInputFormats {
      override def isEmpty(): Boolean = data.isEmpty

      override def apply(c: String): Option[SemanticColumnSpec] =
        data.getOrElse(c, None) match {
          case s: SemanticColumnSpec => Some(s)
          case None => None
        }

      override def merge(that: SemanticInputFormats): SemanticInputFormats = that

      override def columns(): Array[String] = data.keys.toArray
    }
  }
}
