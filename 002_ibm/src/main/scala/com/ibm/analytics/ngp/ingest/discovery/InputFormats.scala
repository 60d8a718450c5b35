/*
 * Turns user-specified column input formats into a per-column ColumnSpec lookup behind the
 * InputFormats trait. The formats come either from an application options map or from the
 * "columnSpec" entry in each column's schema metadata of a DataFrame. When parsing options, a key
 * that is present but null is recorded as a reset flag, and settings a column leaves unset are
 * filled from the top-level options. ParameterizedInputFormats.merge combines two sources column
 * by column. For a column present in both, ColumnSpec.merge keeps the receiver's set values,
 * clears its reset fields and fills the remaining gaps from the other side.
 */
package com.ibm.analytics.ngp.ingest.discovery

import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.Metadata

/**
  * InputFormats decribes the user-specified format of input data.
  *
  */
private[discovery] trait InputFormats {

  /**
   * Returns the spec for column name c, or None when the source has no entry for that column.
   */
  def apply(c: String): Option[ColumnSpec]

  /**
   * Combines this source with another. Which side wins depends on the implementation:
   * DataFrameInputFormats and the anonymous merged result simply return the argument.
   */
  def merge(that: InputFormats): InputFormats

  def columns(): Array[String]

  def isEmpty(): Boolean

}

/**
  * Describes user-specified column input formats.
  * These may be specified as applications options, or may come from metadata
  * that is part of a DataFrame's Metadata associated with the configured schema
  *
  */
object InputFormats {

  /**
   * Keys read from the options map and from column metadata; each per-column entry in the
   * INPUT_FORMATS array names its column under COLUMN.
   */
  val DICTIONARY = "dictionary"
  val INPUT_FORMATS = "inputFormats"
  val COLUMN = "column"

  val TYPE = "type"
  val DECIMAL_SEPARATOR = "decimalSeparator"
  val GROUPING_SEPARATOR = "groupingSeparator"
  val GROUPING_USED = "groupingUsed"
  val TIME_ZONE = "timeZone"
  val FORMATS = "formats"
  val LOCALE = "locale"

  // spark dataset metadata uses this field name to store column metadata
  val COLUMN_SPEC = "columnSpec"

  /** Parse this component's app options (provided via options/in a map).
    *
    * @param parameters the application options (call options)
    */
  def apply(parameters: Map[String, Any]): InputFormats = {
    new ParameterizedInputFormats(parameters)
  }

  /** Parse the provided schema Metadata, extracting column specifications from each column's Metadata
    *
    * @param df the dataFrame
    */
  def apply(df: DataFrame): InputFormats = {
    // Specs are read once, when the DataFrameInputFormats is constructed.
    new DataFrameInputFormats(df)
  }

}

// Use the schema/metadata returned from a provided DataFrame,
// looking at existing Metadata for each column in the DataFrame schema
class DataFrameInputFormats(df: DataFrame) extends InputFormats {

  import ConversionImplicits.MetadataUtils
  import InputFormats._

  val _columns = df.columns

  /**
   * Keeps only columns whose metadata passes isPrimitive; all other columns are absent from data,
   * so apply returns None for them.
   */
  val data: Map[String, ColumnSpec] = (for (i <- 0 until _columns.size if isPrimitive(df.schema(_columns(i)).metadata)) yield (_columns(i), df.schema(_columns(i)).metadata.metadata2ColumnSpec)).toMap

  override def columns() = data.keys.toArray

  private def isPrimitive(m: Metadata): Boolean = {
    // A column qualifies only if its metadata has a columnSpec entry whose "type" string is
    // recognised by ValueType.find.
    if (!m.contains(COLUMN_SPEC)) return false
    else {
      val cs: Metadata = m.getMetadata(COLUMN_SPEC)
      ValueType.find(cs.getString(TYPE)) match {
        case None => false
        case _ => true
      }
    }
  }

  def apply(c: String): Option[ColumnSpec] = data.getOrElse(c, None) match {
    case spec: ColumnSpec => Some(spec)
    case None => None
  }

  /**
   * The DataFrame source discards itself and returns the other source unchanged.
   */
  def merge(that: InputFormats): InputFormats = that

  override def isEmpty(): Boolean = data.isEmpty

}


// get these values from application configuration
class ParameterizedInputFormats(val parameters: Map[String, Any]) extends InputFormats {

  import InputFormats._

  /**
   * The option value must be an array of maps, one per column; if the key is absent the result is
   * empty, and any other value, including null, raises a MatchError.
   */
  val inputFormatEntries: Array[Map[String, Any]] = parameters.getOrElse(INPUT_FORMATS, None) match {
    // verify that we got an array of maps as expected
    case recs: Array[Map[String, Any]] => recs
    case None => Array[Map[String, Any]]()
  }

  val data: Map[String, ColumnSpec] =
    // Keys each entry by its "column" value, with "__UNKNOWN__" when that key is missing. If two
    // entries name the same column, the later one replaces the earlier.
    inputFormatEntries.map(t => t.getOrElse(COLUMN, "__UNKNOWN__").toString -> columnSpec(t))(collection.breakOut)

  override def columns() = data.keys.toArray

  def columnSpec(x: Map[String, Any]): ColumnSpec = {

    // A missing "type" gives UNKNOWN; a non-string value, null included, raises a MatchError.
    val valueType = x.getOrElse(TYPE, None) match {
      case None => ValueType.UNKNOWN

      case value: String => {
        try {
          // Normalises case before the enum lookup, e.g. "tIMe" becomes "Time"; a name withName
          // rejects falls back to UNKNOWN.
          ValueType.withName(value.toString.toLowerCase.capitalize)
        }
        catch {
          case e: Throwable => ValueType.UNKNOWN
        }
      }
    }

    // Each setting is tri-state: a value sets it, an explicit null clears it and raises its reset
    // flag, and a missing key leaves it unset without resetting.
    val (decimalSeparator, bResetDecimalSeparator) = getStringValue(x, DECIMAL_SEPARATOR)
    val (groupingSeparator, bResetGroupingSeparator) = getStringValue(x, GROUPING_SEPARATOR)

    val ( groupingUsed, bResetGroupingUsed) = x.getOrElse(GROUPING_USED, None) match {
      case value: Boolean => (Some(value), false)
      case null => (None, true)
      case None => (None, false)
    }

    val ( timeZone, bResetTimeZone) = getStringValue(x, TIME_ZONE)

    // Formats must be a string array; explicit null yields an empty array with the reset flag set.
    val ( formats, bResetFormats) = x.getOrElse(FORMATS, None) match {
      case dates: Array[String] => (dates, false)
      case null => (Array[String](), true)
      case None => (Array[String](), false)
    }

    val (locale, bResetLocale) = getStringValue(x, LOCALE)

    // After building the per-column spec, unset separators, grouping flag, time zone and locale
    // are filled from the top-level options. Type and formats are never filled that way.
    new ColumnSpec(
      valueType = valueType,
      decimalSeparator = decimalSeparator,
      groupingSeparator = groupingSeparator,
      groupingUsed = groupingUsed,
      timeZone = timeZone,
      formats = formats,
      locale = locale,
      resetDecimalSeparator = bResetDecimalSeparator,
      resetGroupingSeparator = bResetGroupingSeparator,
      resetGroupingUsed = bResetGroupingUsed,
      resetTimeZone = bResetTimeZone,
      resetFormats = bResetFormats,
      resetLocale = bResetLocale
    ).withParameters(parameters)
  }

  // a null value asks for the setting to be reset
  private def getStringValue(x: Map[String, Any], key: String): (String, Boolean) = {
    x.getOrElse(key, None) match {
      case s: String => ( s, false)
      case null => ( null, true)
      case None => ( null, false)
    }
  }

  override def isEmpty(): Boolean = data.isEmpty

  /**
   * Orders a pair as (min, max), e.g. (3.0, 1.0) becomes (1.0, 3.0).
   */
  private def orderTuple2(t: (Double, Double)): (Double, Double) = (Math.min(t._1, t._2), Math.max(t._1, t._2))


  def apply(c: String): Option[ColumnSpec] = data.getOrElse(c, None) match {
    case spec: ColumnSpec => Some(spec)
    case None => None
  }

  def merge(that: InputFormats) = {
    // get the superset of column names from both InputFormats
    val columns = (this.columns() ++ that.columns()).distinct

    // for each column, if it's present in both use merge, otherwise use the one that's there
    val data = columns.foldLeft(Map[String, ColumnSpec]())(
      (result, name) => {
        // A column found in both sources is combined through ColumnSpec.merge, so this side's
        // settings take precedence. Otherwise whichever side has the column supplies it unchanged.
        this(name) match {
          case Some(spec: ColumnSpec) => {
            that(name) match {
              case Some(c2: ColumnSpec) => result ++ Map(name -> spec.merge(c2))
              case _ => result ++ Map(name -> spec)
            }
          }
          case _ => {
            that(name) match {
              case Some(c2: ColumnSpec) => result ++ Map(name -> c2)
              case _ => result ++ Map()
            }
          }
        }
      })

    // return the merged map wrapped in an InputFormats
    new InputFormats {

      override def isEmpty(): Boolean = data.isEmpty

      override def apply(c: String): Option[ColumnSpec] = data.getOrElse(c, None) match {
        case spec: ColumnSpec => Some(spec)
        case None => None
      }

      // The merged result is final in the same way as the DataFrame source: merging it again just
      // returns the argument.
      override def merge(that: InputFormats) = that

      override def columns(): Array[String] = data.keys.toArray
    }
  }
}

/**
 * Flags marking settings that the user explicitly nulled. ColumnSpec.merge clears such a setting
 * instead of inheriting it from the other spec.
 */
private[discovery] sealed trait Resetable {

  def resetDecimalSeparator: Boolean

  def resetGroupingSeparator: Boolean

  def resetGroupingUsed: Boolean

  def resetTimeZone: Boolean

  def resetFormats: Boolean

  def resetLocale: Boolean

}

/**
 * Null strings, None and an empty formats array all mean "not set", so either merge or
 * withParameters may fill them later.
 */
case class ColumnSpec(valueType: ValueType.ValueType = ValueType.UNKNOWN,
                      decimalSeparator: String = null,
                      groupingSeparator: String = null,
                      groupingUsed: Option[Boolean] = None,
                      timeZone: String = null,
                      formats: Array[String] = Array[String](),
                      locale: String = null,
                      override val resetDecimalSeparator: Boolean = false,
                      override val resetGroupingSeparator: Boolean = false,
                      override val resetGroupingUsed: Boolean = false,
                      override val resetTimeZone: Boolean = false,
                      override val resetFormats: Boolean = false,
                      override val resetLocale: Boolean = false  ) extends Resetable {

  import InputFormats._

  /**
   * Returns a copy with the formats replaced; all other fields, reset flags included, are kept.
   */
  def withFormats(formats: Array[String]) = this.copy(formats = formats)

  /**
   * Keeps this.valueType regardless of the other spec. The result's reset flags are all false
   * because they are not passed, so each reset is applied only once.
   */
  def merge(that: ColumnSpec): ColumnSpec = {
    ColumnSpec(
      this.valueType,
      this.resetDecimalSeparator match {
        // Example: with resetDecimalSeparator true the result has null even if
        // that.decimalSeparator is set. With it false and this value null, that's value is taken.
        case true =>
          null
        case false =>
          this.decimalSeparator match {
            case null => that.decimalSeparator
            case _ => this.decimalSeparator
          }
      },
      this.resetGroupingSeparator match {
        case true => null
        case false =>
          this.groupingSeparator match {
            case null => that.groupingSeparator
            case _ => this.groupingSeparator
          }
      },
      this.resetGroupingUsed match {
        case true => None
        case false =>
          this.groupingUsed match {
            case None => that.groupingUsed
            case _  => this.groupingUsed
          }
      },
      this.resetTimeZone match {
        case true => null
        case false =>
          this.timeZone match {
            case null => that.timeZone
            case _ => this.timeZone
          }
      },
      this.resetFormats match {
        // For formats, "unset" means an empty array rather than null.
        case true => Array[String]()
        case false =>
          this.formats.isEmpty match {
            case true => that.formats
            case false => this.formats
          }
      },
      this.resetLocale match {
        case true => null
        case false =>
          this.locale match {
            case null => that.locale
            case _ => this.locale
          }

    })
  }

  /**
   * Fills only fields that are still null or None from the matching top-level parameter. Values
   * are cast without checking, so a parameter of the wrong type raises ClassCastException.
   */
  def withParameters(parameters: Map[String, Any]) = {

    this.copy(
      decimalSeparator =
        this.decimalSeparator match {
          case null =>
            parameters.get(DECIMAL_SEPARATOR) match {
              case None => this.decimalSeparator
              case Some(x) => x.asInstanceOf[String]
            }
          case _ => this.decimalSeparator
        },
      groupingSeparator =
        this.groupingSeparator match {
          case null =>
            parameters.get(GROUPING_SEPARATOR) match {
              case None => this.groupingSeparator
              case Some(x) => x.asInstanceOf[String]
            }
          case _ => this.groupingSeparator
        },
      groupingUsed =
        this.groupingUsed match {
          case None =>
            parameters.get(GROUPING_USED) match {
              case None => this.groupingUsed
              // A Boolean option is wrapped in Some, so a present groupingUsed parameter always
              // sets the field.
              case Some(x) => Some(x.asInstanceOf[Boolean])
            }
          case _ => this.groupingUsed
        },
      timeZone =
        this.timeZone match {
          case null =>
            parameters.get(TIME_ZONE) match {
              case None => this.timeZone
              case Some(x) => x.asInstanceOf[String]
            }
          case _ => this.timeZone
        },
      locale =
        this.locale match {
          case null =>
            parameters.get(LOCALE) match {
              case None => this.locale
              case Some(x) => x.asInstanceOf[String]
            }
          case _ => this.locale
        }
    )
  }

}
