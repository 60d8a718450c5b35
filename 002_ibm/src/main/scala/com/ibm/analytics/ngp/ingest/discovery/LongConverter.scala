/*
 * Parses text into a Long and classifies it as the narrowest integer ValueType. The result object
 * converts as soon as it is built, using the locale format when hasSeparators is true and the
 * plain path otherwise. Both paths accept only whole values within the long range and throw
 * NumberFormatException for anything else, which is recorded as an error. discoverType maps errors
 * to UNKNOWN and missing input to BYTE, and ranges values from BYTE to LONG.
 */
package com.ibm.analytics.ngp.ingest.discovery

import java.math.BigInteger
import java.text.ParsePosition

class LongConverter(parameters: Map[String, Any], _formats: Array[String] = Array())
  extends NumberConverter[java.lang.Long](parameters) {

  override def getValueResult(value: String, valueType : ValueType.ValueType): ValueResult[java.lang.Long] = new ValueResult[java.lang.Long] {

    var error: Boolean = false
    // Must follow error, because convert runs in this initializer and may set it.
    var result: java.lang.Long = convert

    override def getValue: Option[java.lang.Long] =
      Option(result)

    override def isError: Boolean = error

    override def isOverflow: Boolean = false

    def convert: java.lang.Long = {
      val v = prolog(value)
      try {
        if (isSystemMissing(v)) {
          null
        } else {
          convert(if (hasSeparators) parseWithSeparators(v) else parseWithoutSeparators(v), v)
        }
      } catch {
        case e: NumberFormatException => {
          error = true
          null
        }
      }
    }

    private def convert(value: java.lang.Long, v: String): java.lang.Long = {
      value
    }
  }

  override def getType(): ValueType.ValueType = ValueType.LONG

  protected def parseWithoutSeparators(v: String): java.lang.Long = {
    // Fast path for plain integers. Text that Long.valueOf rejects, such as "1E3" or a value past
    // the long range, falls through to the grouping-free format.
    if (v.indexOf('.') < 0) {
      try {
        return java.lang.Long.valueOf(v)
      } catch {
        case e: NumberFormatException => {
        }
      }
    }
    var number: Number = parseScientificNotation(v)
    // negative zero is read as zero
    if (number.isInstanceOf[java.lang.Double] && number.doubleValue == -0D) {
      number = new java.lang.Long(0L)
    }
    // A BigInteger result is kept only if it lies inside the long range. Of the other types, only
    // Long, Integer, Short and Byte pass, so a fractional Double such as 1.5 is an error.
    if (number.isInstanceOf[BigInteger]) {
      var bigNumber: BigInteger = number.asInstanceOf[BigInteger]
      if (bigNumber.compareTo(BigInteger.valueOf(java.lang.Long.MAX_VALUE)) > 0 || bigNumber.compareTo(BigInteger.valueOf(java.lang.Long.MIN_VALUE)) < 0) {
        throw new NumberFormatException
      }
    }
    else if (number.isInstanceOf[java.lang.Long] || number.isInstanceOf[java.lang.Integer] || number.isInstanceOf[java.lang.Short] || number.isInstanceOf[java.lang.Byte]) {
    }
    else {
      throw new NumberFormatException
    }
    number.longValue
  }

  protected override def parseWithSeparators(v: String): java.lang.Long = {
    val numberFormat = getNumberFormat
    numberFormat.setParseStrict(true)
    val parsePosition: ParsePosition = new ParsePosition(0)
    var number: Number = numberFormat.parse(v, parsePosition)
    if (null == number) {
      throw new NumberFormatException
    }
    // Leftover text after the number, such as "12 kg", is an error rather than yielding 12.
    if (parsePosition.getIndex < v.length) {
      throw new NumberFormatException
    }
    // The == test also holds for positive 0.0, so any zero Double becomes 0L before the type
    // checks that would reject a Double.
    if (number.isInstanceOf[java.lang.Double] && number.doubleValue == -0D) {
      number = new java.lang.Long(0L)
    }
    if (number.isInstanceOf[BigInteger]) {
      val bigNumber: BigInteger = number.asInstanceOf[BigInteger]
      if (bigNumber.compareTo(BigInteger.valueOf(java.lang.Long.MAX_VALUE)) > 0 || bigNumber.compareTo(BigInteger.valueOf(java.lang.Long.MIN_VALUE)) < 0) {
        throw new NumberFormatException
      }
    }
    else if (number.isInstanceOf[java.lang.Long] || number.isInstanceOf[java.lang.Integer] || number.isInstanceOf[java.lang.Short] || number.isInstanceOf[java.lang.Byte]) {
    }
    else {
      throw new NumberFormatException
    }
    number.longValue
  }

  override def discoverType(value: String): ValueType.ValueType = {
    val result: ValueResult[java.lang.Long] = getValueResult(value, getType)
    if (result.isError) ValueType.UNKNOWN
    else {
      val value = result.getValue
      value match {

        // Missing input has no value and is classified as BYTE. Option never wraps null, so these
        // two cases cover every outcome.
        case None => ValueType.BYTE
        case Some(l: java.lang.Long) => {
          val n: Long = l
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
      }
    }
  }
}
