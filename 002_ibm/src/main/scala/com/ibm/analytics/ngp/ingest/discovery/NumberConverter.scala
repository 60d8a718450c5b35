/*
 * Shared parsing support for numeric converters. It builds two ICU formats for the configured
 * locale once, at construction: one honours the optional decimal separator, grouping separator and
 * grouping flag, and the other has grouping turned off. hasSeparators picks which one a subclass's
 * parse path uses. prolog and isSystemMissing deal with blank or "." input first.
 */
package com.ibm.analytics.ngp.ingest.discovery

import java.text.ParsePosition

import com.ibm.icu.text.{DecimalFormat, DecimalFormatSymbols, NumberFormat}

abstract class NumberConverter[T](parameters: Map[String, Any])
  extends ConverterSupport[T](parameters) {

  protected val formats: Array[String] = Array()
  private val SYSTEM_MISSING_ALIAS = Array(".")

  private val numberFormat: NumberFormat = _numberFormat

  private def _numberFormat: NumberFormat = {
    val _numberFormat = NumberFormat.getInstance(locale)
    if (_numberFormat.isInstanceOf[DecimalFormat]) {
      val decimalFormat: DecimalFormat = _numberFormat.asInstanceOf[DecimalFormat]
      val decimalFormatSymbols: DecimalFormatSymbols = DecimalFormatSymbols.getInstance(locale)
      if (decimalSeparator.isDefined) {
        // Only the first character of each configured separator is used.
        decimalFormatSymbols.setDecimalSeparator(decimalSeparator.get.charAt(0))
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols)
      }
      if (groupingSeparator.isDefined) {
        decimalFormatSymbols.setGroupingSeparator(groupingSeparator.get.charAt(0))
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols)
      }
      if (groupingUsed.isDefined) {
        decimalFormat.setGroupingUsed(groupingUsed.get)
      }
    }
    _numberFormat
  }

  protected val simpleNumberFormat: NumberFormat = _simpleNumberFormat()

  private def _simpleNumberFormat(): NumberFormat = {
    val _simpleNumberFormat = NumberFormat.getInstance(locale)
    if (_simpleNumberFormat.isInstanceOf[DecimalFormat]) {
      val decimalFormat: DecimalFormat = _simpleNumberFormat.asInstanceOf[DecimalFormat]
      decimalFormat.setGroupingUsed(false)
    }
    _simpleNumberFormat
  }

  override protected def prolog(value: String): String =
    if (this.isEmpty(value)) None.orNull else value.trim

  protected def isSystemMissing(value: String): Boolean = {
    // A lone "." counts as missing, just like empty text.
    this.isEmpty(value) || (SYSTEM_MISSING_ALIAS.contains(value))
  }

  protected def hasSeparators(): Boolean = {
    if (!decimalSeparator.isDefined && !groupingSeparator.isDefined) {
      val language = locale.getLanguage
      // Only an English locale with no separator or grouping setting skips the locale format; a
      // locale with language "de" always uses it.
      if (language == "en" && !groupingUsed.isDefined)
        return false
    }
    true
  }

  protected def parseWithoutSeparators(v: String): T

  protected def parseWithSeparators(v: String): T

  /**
   * Returns the shared instance, so a setting a caller changes on it, such as strict parsing,
   * stays in effect for later calls.
   */
  protected def getNumberFormat(): NumberFormat = numberFormat

  // The whole value must be consumed by the format without grouping
  protected def parseScientificNotation(value: String): Number = {
    val parsePosition: ParsePosition = new ParsePosition(0)
    val number: Number = simpleNumberFormat.parse(value, parsePosition)
    if (null == number) {
      throw new NumberFormatException
    }
    else if (parsePosition.getIndex < value.length) {
      throw new NumberFormatException
    }
    else
      number
  }
}
