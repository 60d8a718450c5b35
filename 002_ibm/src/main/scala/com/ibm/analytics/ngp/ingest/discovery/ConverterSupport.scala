/*
 * Base for converters that read shared options (locale, discovery flag, number separators,
 * grouping) from a parameter map once at construction, leaving formats and prolog to subclasses.
 * Type discovery is built on the subclass's getValueResult: the value is tried as the subclass's
 * own type, and any conversion error maps to UNKNOWN.
 */
package com.ibm.analytics.ngp.ingest.discovery

import java.util.Locale

import com.ibm.analytics.ngp.ingest.discovery.ConversionImplicits._
import com.ibm.analytics.ngp.ingest.discovery.ValueType.ValueType

/**
  * Some [[com.ibm.analytics.ngp.ingest.discovery.Converter]] convenient methods implementation
  */
abstract class ConverterSupport[T](parameters: Map[String, Any], _formats: Array[String] = Array[String]()) extends Converter[T] with Discoverer {

  /**
   * With no "locale" key the JVM default locale is used; a String value is converted through the
   * implicit string2Locale.
   */
  protected val locale: Locale = parameters.getOrElse("locale", None) match {
    case None => Locale.getDefault
    case locale: String => locale.string2Locale()
  }

  protected val formats: Array[String]

  protected val discovery = parameters.getOrElse("discovery", false).asInstanceOf[Boolean]

  /**
    * Decimal separator for double
    */
  protected val decimalSeparator = parameters.getOrElse("decimalSeparator", None) match {
    case None => None
    // An empty string counts as unset, so "" gives None while "," gives Some(",").
    case s: String => if (s.isEmpty) None else Some(s)
  }

  /**
    * Grouping separator for double
    */
  protected val groupingSeparator = parameters.getOrElse("groupingSeparator", None) match {
    case None => None
    case s: String => if (s.isEmpty) None else Some(s)
  }

  /**
    * Whether or not a number contains grouping separators
    */
  protected val groupingUsed = parameters.getOrElse("groupingUsed", None) match {
    case None => None
    case s: Boolean => Some(s)
  }

  /**
    * To manage prolog and epilog (i.e white spaces before and after value)
    */
  protected def prolog(value: String): String

  protected def isEmpty(value: String): Boolean = value == null || value.isEmpty

  /* (non-Javadoc)
   * @see com.ibm.analytics.ngp.ingest.discovery.Discoverer#discoverType(java.lang.String)
   */
  override def discoverType(value: String): ValueType = {
    // An empty value converts without error, so it is reported as the converter's own type rather
    // than UNKNOWN.
    getValueResult(value, getType).isError match {
      case true => ValueType.UNKNOWN
      case false => getType
    }
  }

  override def getPatterns(): Array[Discovery.Pattern] = { Array[Discovery.Pattern]() }
}
