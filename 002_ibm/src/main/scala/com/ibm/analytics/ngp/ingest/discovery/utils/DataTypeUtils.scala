/*
 * Classifies Spark SQL DataTypes by pattern matching, each predicate returning true only for the
 * listed type objects or shapes; isPrimitive combines the string, numeric and date-time checks.
 */
package com.ibm.analytics.ngp.ingest.discovery.utils

import org.apache.spark.sql.types._

/**
  * Extensions of Spark SQL data type mapping
  */
object DataTypeUtils {

  def isDateTime(dt: DataType): Boolean = dt match {
    case DateType | TimestampType => true
    case _ => false
  }

  def isDate(dt: DataType): Boolean = dt match {
    case DateType => true
    case _ => false
  }

  def isTimestamp(dt: DataType): Boolean = dt match {
    case TimestampType => true
    case _ => false
  }

  def isArray(dt: DataType): Boolean = dt match {
    // Matches every ArrayType, whatever its element type or nullability.
    case ArrayType(elType, nullable) => true
    case _ => false
  }

  def isStruct(dt: DataType): Boolean = dt match {
    case StructType(fields) => true
    case _ => false
  }

  def isMap(dt: DataType): Boolean = dt match {
    case MapType(kt, vt, nullable) => true
    case _ => false
  }

  def isString(dt: DataType): Boolean = dt match {
    case StringType => true
    case _ => false
  }

  /**
   * BooleanType, DecimalType, BinaryType and all nested types yield false here.
   */
  def isPrimitive(dt: DataType): Boolean = isString(dt) || isNumeric(dt) || isDateTime(dt)

  /**
    * Returns boolean depending on whether the field type is a Spark-sql numeric type
    */
  def isNumeric(dt: DataType): Boolean = dt match {
    // The accepted set is exactly isIntegral's plus isFractional's, so DecimalType gives false.
    case ByteType | ShortType | IntegerType | LongType | FloatType | DoubleType => true
    case _ =>
      false
  }

  def isBoolean(dt: DataType): Boolean = dt match {
    case BooleanType => true
    case _ => false
  }

  def isIntegral(dt: DataType): Boolean = dt match {
    case ByteType | ShortType | IntegerType | LongType => true
    case _ =>
      false
  }

  /**
   * Only the two binary floating-point types count, so DecimalType gives false.
   */
  def isFractional(dt: DataType): Boolean = dt match {
    case FloatType | DoubleType => true
    case _ => false
  }
}
