/*
 * Recognizes boolean text: getValueResult trims the input and maps a case-insensitive "true" or
 * "false" to a boolean, while null, empty or any other text gives no value. discoverType turns
 * that outcome into BOOLEAN or UNKNOWN. The results built here never report an error or an
 * overflow.
 */
package com.ibm.analytics.ngp.ingest.discovery

import com.ibm.analytics.ngp.ingest.discovery.ValueType.ValueType
import com.ibm.analytics.ngp.ingest.discovery.Discovery.Pattern

class BooleanConverter(parameters: Map[String, Any],
                       _formats: Array[String] = Array()) extends Converter[Boolean] with Discoverer {
  private def prolog(value: String): String = if (isEmpty(value)) null else value.trim
  protected def isEmpty(value: String) = value == null || value.isEmpty
  override def getValueResult(value: String, valueType: ValueType): ValueResult[Boolean] = {
    new ValueResult[Boolean] {
      // Computed once, when the result object is constructed, so getValue only checks the stored
      // boxed value.
      private var result: java.lang.Boolean = convert
      private def convert = {
        prolog(value) match {
          case null => null
          case v if v.equalsIgnoreCase("true") => java.lang.Boolean.TRUE
          case v if v.equalsIgnoreCase("false") => java.lang.Boolean.FALSE
          case _ => null
        }
      }
      override def getValue(): Option[Boolean] =
        if (result == null) None else Option(result).asInstanceOf[Option[Boolean]]
      override def isError: Boolean = false
      override def isOverflow: Boolean = false
    }
  }
  override def getType(): ValueType = ValueType.BOOLEAN
  /**
   * For example "  TRUE " trims to "TRUE" and gives BOOLEAN, while "yes" or null give None and so
   * UNKNOWN.
   */
  override def discoverType(value: String): ValueType = {
    val result: ValueResult[_] = getValueResult(value, getType())
    if (result.isError) ValueType.UNKNOWN
    else result.getValue() match {
      case None => ValueType.UNKNOWN
      case Some(bool) => ValueType.BOOLEAN
    }
  }

  override def getPatterns(): Array[Pattern] = Array()
}
