package com.ibm.analytics.ngp.ingest.discovery

import java.lang.Double
import java.text.ParsePosition

import com.ibm.analytics.ngp.ingest.discovery.ValueType._
import com.ibm.icu.text.NumberFormat

class DoubleConverter(parameters: Map[String, Any],
                      _formats: Array[String] = Array[String]())
  extends NumberConverter[Double](parameters) {

  private val SPECIAL_PATTERN = """^(?i)([+-]|)(NAN|INF|INFINITY)$""".r

  override def getValueResult(value: String, valueType: ValueType): ValueResult[Double] = {

    new ValueResult[Double] {

      // These flags must stay declared above result: fields initialize in order, so a later
      // initializer would reset flags already set by convert.
      private var error: Boolean = false
      private var overflow: Boolean = false

      private def convert: java.lang.Double = {

        val v = prolog(value)

        try {
          if (isSystemMissing(v)) {
            null
          } else {
            // parsing differs depending on whether grouping separators are used
            convert(
              if (hasSeparators) {
                parseWithSeparators(v)
              }
              else {
                parseWithoutSeparators(v)
              }, v)
          }
        } catch {
          case _: NumberFormatException =>
            error = true
            null
        }
      }

      private def convert(doubleValue: java.lang.Double, v: String): java.lang.Double = {
        // An infinity parsed from a string that is not NaN, INF or INFINITY means the number
        // overflowed a double, e.g. "1e400".
        if ((doubleValue != null)
          && doubleValue.isInfinite
          && !isSpecialValue(v)) {
          /**
            * The Java conversion utility converts floats or doubles that overflow to the appropriate
            * infinite value; this is reported as an overflow error.
            */
          error = true
          overflow = true
          null
        }
        else if ((doubleValue != null) && doubleValue.isNaN) {
          /**
            * NaN is treated as a null value.
            */
          error = false
          overflow = false
          null
        }
        else {
          doubleValue
        }
      }

      // Parsed once when the result is created; getValue and both flags read this stored outcome.
      private var result: java.lang.Double = convert

      override def getValue: Option[Double] = {
        if (result == null) None else Option(result)
      }

      override def isError: Boolean = error

      override def isOverflow: Boolean = overflow
    }
  }

  override def getType(): ValueType = DOUBLE

  /**
    * Returns whether the specified value is one of the special values NaN, INF or INFINITY,
    * optionally signed.
    *
    * @param value a string containing a potential special floating point value
    * @return true if the value is a special floating point value
    */
  private def isSpecialValue(value: String): Boolean = {

    if (SPECIAL_PATTERN.pattern.matcher(value).matches()) {
      true
    }
    else {
      false
    }
  }

  override def discoverType(value: String): ValueType = {

    val result = getValueResult(value, getType())
    // An overflowing number is kept as STRING, while other unparseable text becomes UNKNOWN.
    if (result.isOverflow) {
      STRING
    }
    else if (result.isError) {
      UNKNOWN
    }
    else {
      // System missing value and special values NaN, INF and -INF have no value.
      result.getValue() match {
        case Some(d) =>
          // Magnitudes within the float range, e.g. 1.5, give FLOAT; larger ones, e.g. 1e39, give
          // DOUBLE.
          if (Math.abs(d) == 0.0 || (Math.abs(d) >= java.lang.Float.MIN_VALUE
            && Math.abs(d) <= java.lang.Float.MAX_VALUE)) FLOAT else DOUBLE
        case None => FLOAT
      }
    }
  }

  override protected def parseWithoutSeparators(v: String): Double = {

    try {
      java.lang.Double.valueOf(v)
    } catch {
      case nfe1: NumberFormatException =>
        try {
          parseScientificNotation(v).doubleValue()
        } catch {
          case nfe2: NumberFormatException =>
            if (isSpecialValue(v)) {
              // Double here is java.lang.Double, so this is a real null: a special value with no
              // number.
              null.asInstanceOf[Double]
            }
            else {
              // The error from the plain parse is rethrown, not the one from scientific notation.
              throw nfe1
            }
        }
    }
  }

  override protected def parseWithSeparators(v: String): Double = {

    val numberFormat = getNumberFormat()
    numberFormat.setParseStrict(true)
    val parsePosition = new ParsePosition(0)

    val number = numberFormat.parse(v, parsePosition)
    // Strict parsing that stops early, as in "12,345xyz", is rejected instead of keeping the
    // prefix.
    if (number == null || parsePosition.getIndex() < v.length) {
      // special values NaN and infinity give no number
      if (isSpecialValue(v)) {
        null.asInstanceOf[Double]
      }
      else {
        throw new NumberFormatException()
      }
    }
    else {
      number.doubleValue()
    }
  }
}
