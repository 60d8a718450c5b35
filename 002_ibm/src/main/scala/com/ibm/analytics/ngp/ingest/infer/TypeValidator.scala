/*
 * Checks whether a text value can be read as a numeric or boolean type; each check catches parse
 * errors and returns false instead of throwing.
 */
package com.ibm.analytics.ngp.ingest.infer

/**
 * Validate if a string can be cast to a given type
 *
 */
object TypeValidator {

  def validateByte(field: String): Boolean = {
    try {
      // Parses as a double, then narrows: "3.0" passes, while "3.5" becomes 3 and "200" wraps to
      // -56, so both fail the comparison.
      val byteVal = field.toDouble.toByte
      byteVal == field.toDouble
    } catch {
      case e: Exception => false
    }
  }

  def validateShort(field: String): Boolean = {
    try {
      val shortVal = field.toDouble.toShort
      shortVal == field.toDouble
    } catch {
      case e: Exception => false
    }
  }

  def validateInteger(field: String): Boolean = {
    try {
      val intVal = field.toDouble.toInt
      intVal == field.toDouble
    } catch {
      case e: Exception => false
    }
  }

  def validateLong(field: String): Boolean = {
    try {
      val longVal = field.toDouble.toLong
      longVal == field.toDouble
    } catch {
      case e: Exception => false
    }
  }

  /**
   * Anything Scala parses as a double passes, including "NaN" and "Infinity".
   */
  def validateDouble(field: String): Boolean = {
    try {
      field.toDouble
      true
    } catch {
      case e: Exception => false
    }
  }

  def validateBoolean(field: String): Boolean = {
    try {
      val boolVal = field.toBoolean
      // The round trip accepts only lowercase forms: "TRUE" parses but prints as "true", so it
      // fails.
      boolVal.toString == field
    } catch {
      case e: Exception => false
    }
  }

}
