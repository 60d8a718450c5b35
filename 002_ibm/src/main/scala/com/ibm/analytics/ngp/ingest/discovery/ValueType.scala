package com.ibm.analytics.ngp.ingest.discovery

import org.apache.spark.sql.types._

/**
  * The primitive value types that type discovery assigns to a column.
  * Names are Spark's type names capitalized (e.g. "Integer"); ids put UNKNOWN first and the
  * numeric types in widening order.
  */
object ValueType extends Enumeration {
  type ValueType = Value

  val UNKNOWN = Value("Unknown")
  val BOOLEAN = Value("Boolean")
  val BYTE = Value("Byte")
  val SHORT = Value("Short")
  val INTEGER = Value("Integer")
  val LONG = Value("Long")
  val FLOAT = Value("Float")
  val DOUBLE = Value("Double")
  val DATE = Value("Date")
  val TIMESTAMP = Value("Timestamp")
  val STRING = Value("String")

  def find(name: String): Option[ValueType] = values.find(_.toString == name)

  /**
    * The value type used to compare and serialize values of a Spark type
    */
  def normalize(dataType: DataType): ValueType = dataType match {
    case BooleanType => BOOLEAN
    case ByteType | ShortType | IntegerType | LongType => LONG
    case FloatType | DoubleType | _: DecimalType => DOUBLE
    case DateType => DATE
    case TimestampType => TIMESTAMP
    case StringType => STRING
    case _ => UNKNOWN
  }

  def toDataType(valueType: ValueType): DataType = valueType match {
    case BOOLEAN => BooleanType
    case BYTE => ByteType
    case SHORT => ShortType
    case INTEGER => IntegerType
    case LONG => LongType
    case FLOAT => FloatType
    case DOUBLE => DoubleType
    case DATE => DateType
    case TIMESTAMP => TimestampType
    case _ => StringType
  }
}
