/*
 * Parses text into a Number and classifies it as the narrowest ValueType that holds it.
 * getValueResult builds a result object that converts as soon as it is constructed. prolog trims
 * the text, and system-missing text gives no value. Everything else goes through the locale format
 * or the grouping-free format, and text matching the NaN/INF pattern that neither format reads
 * also gives no value rather than an error. discoverType maps errors to UNKNOWN and ranges the
 * parsed Long, BigInteger or ICU BigDecimal from BYTE up to DOUBLE.
 */
package com.ibm.analytics.ngp.ingest.discovery

import java.math.BigInteger
import java.text.ParsePosition

import com.ibm.icu.math.BigDecimal

class GenericNumberConverter(parameters: Map[String, Any], _formats: Array[String] = Array())
  extends NumberConverter[Number](parameters) {

  /**
   * Matches an optional sign and then NAN, INF or INFINITY in any case, such as "-inf" or "NaN";
   * it is anchored at both ends, so nothing else may surround them.
   */
  private val SPECIAL_PATTERN = "^(?i)([+-]|)(NAN|INF|INFINITY)$".r

  override def getValueResult(value: String, valueType : ValueType.ValueType): ValueResult[Number] = new ValueResult[Number] {

    var error: Boolean = false
    var overflow: Boolean = false
    // Must stay after error and overflow: convert runs while this field is initialized and may set
    // those flags, and initializers placed after it would reset them to false.
    val result: java.lang.Number = convert

    def convert: Number = {
      val v: String = prolog(value)
      try {
        if (isSystemMissing(v))
          None.orNull
        else
          convert(if (hasSeparators) parseWithSeparators(v) else parseWithoutSeparators(v), v)
      } catch {
        // Any parse failure marks the result as an error with no value, which discoverType turns
        // into UNKNOWN.
        case e: NumberFormatException =>
          error = true; None.orNull
      }
    }

    def getValue: Option[Number] = {
      Option(result)
    }

    def isError: Boolean = error

    def isOverflow: Boolean = false

    // Infinite results are errors unless the text spells out a special value; NaN counts as missing
    private def convert(value: java.lang.Number, v: String): java.lang.Number = {
      if (null == value) {
        value
      }
      else if ((value.doubleValue.isInfinite) && (!isSpecialValue(v))) {
        error = true
        overflow = true
        None.orNull
      }
      else if (value.doubleValue.isNaN) {
        error = false
        overflow = false
        None.orNull
      }
      else {
        value
      }
    }
  }

  override def getType(): ValueType.ValueType = {
    ValueType.DOUBLE
  }

  protected override def parseWithoutSeparators(v: String): Number = {

    try {
      parseScientificNotation(v)
    } catch {
      case e: NumberFormatException => {
        if (isSpecialValue(v))
          null
        else
          throw e
      }
    }
  }

  private def isSpecialValue(value: String): Boolean = {
    SPECIAL_PATTERN.pattern.matcher(value).matches
  }

  override protected def parseWithSeparators(v: String): Number = {
    val numberFormat = getNumberFormat()
    numberFormat.setParseStrict(true)
    val parsePosition: ParsePosition = new ParsePosition(0)
    // Strict parsing with the shared locale format: with a comma grouping separator, "1,234" is
    // read fully as 1234, while "1,234x" has text left over and is rejected below unless it
    // matches the special pattern.
    val number: Number = numberFormat.parse(v, parsePosition)
    if (null == number) {
      if (isSpecialValue(v))
        null
      else
        throw new NumberFormatException
    }
    else if (parsePosition.getIndex < v.length) {
      if (isSpecialValue(v)) null
      else throw new NumberFormatException
    }
    else
      number
  }

  private val FLOAT_MAX = new BigDecimal(java.lang.Float.MAX_VALUE.doubleValue)
  private val FLOAT_MIN = new BigDecimal(Float.MinValue)
  private val DOUBLE_MAX = new BigDecimal(java.lang.Double.MAX_VALUE.doubleValue)
  private val DOUBLE_MIN = new BigDecimal(Double.MinValue)

  override def discoverType(value: String): ValueType.ValueType = {
    val result: ValueResult[java.lang.Number] = getValueResult(value, getType)
    if (result.isOverflow) ValueType.STRING
    else if (result.isError) ValueType.UNKNOWN
    else {
      val value = result.getValue
      value match {
        // Missing input has no value: empty text, ".", a NaN result, or special text that produced
        // no number. It is classified as BYTE, the narrowest type.
        case None => ValueType.BYTE
        case Some(decimal: BigDecimal) => {
          if (decimal.compareTo(FLOAT_MAX) <= 0 && decimal.compareTo(FLOAT_MIN) >= 0) {
            ValueType.FLOAT
          } else if (decimal.compareTo(DOUBLE_MAX) <= 0 && decimal.compareTo(DOUBLE_MIN) >= 0) {
            ValueType.DOUBLE
          } else if (Math.abs(decimal.doubleValue) >= java.lang.Float.MIN_VALUE && Math.abs(decimal.doubleValue) <= java.lang.Float.MAX_VALUE) {
            ValueType.FLOAT
          } else {
            ValueType.DOUBLE
          }
        }
        case Some(b: java.lang.Long) => {
          val n: Long = b.longValue
          // Checked from narrowest to widest: 200 lies outside [-128, 127] but inside the short
          // range, so it gives SHORT, and 40000 gives INTEGER.
          if (n >= java.lang.Byte.MIN_VALUE && n <= java.lang.Byte.MAX_VALUE) {
            ValueType.BYTE
          } else if (n >= java.lang.Short.MIN_VALUE && n <= java.lang.Short.MAX_VALUE) {
            ValueType.SHORT
          } else if (n >= (-java.lang.Integer.MIN_VALUE) && n <= java.lang.Integer.MAX_VALUE) {
            ValueType.INTEGER
          } else {
            ValueType.LONG
          }
        }
        case Some(integer: BigInteger) => {
          if (integer.compareTo(BigInteger.valueOf(java.lang.Byte.MAX_VALUE)) <= 0 && integer.compareTo(BigInteger.valueOf(java.lang.Byte.MIN_VALUE)) >= 0) {
            ValueType.BYTE
          } else if (integer.compareTo(BigInteger.valueOf(java.lang.Short.MAX_VALUE)) <= 0 && integer.compareTo(BigInteger.valueOf(java.lang.Short.MIN_VALUE)) >= 0) {
            ValueType.SHORT
          } else if (integer.compareTo(BigInteger.valueOf(java.lang.Integer.MAX_VALUE)) <= 0 && integer.compareTo(BigInteger.valueOf(java.lang.Integer.MIN_VALUE)) >= 0) {
            ValueType.INTEGER
          } else if (integer.compareTo(BigInteger.valueOf(java.lang.Long.MAX_VALUE)) <= 0 && integer.compareTo(BigInteger.valueOf(java.lang.Long.MIN_VALUE)) >= 0) {
            ValueType.LONG
          } else if (Math.abs(integer.doubleValue) >= java.lang.Float.MIN_VALUE && Math.abs(integer.doubleValue) <= java.lang.Float.MAX_VALUE) {
            ValueType.FLOAT
          } else {
            ValueType.DOUBLE
          }
        }
        case _ => {
          ValueType.STRING
        }
      }
    }
  }
}
