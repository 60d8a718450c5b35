/*
 * Tallies how often each Spark DataType is seen and reduces the tally to a single type. Callers
 * feed types through incrementTypeMap, whose counted overload lets one tally be added into
 * another. They then read either maxOccuring, the most frequent type, or highestType, the
 * highest-ranked type by dtOrder. All methods share the mutable typeMap.
 */
package com.ibm.analytics.ngp.ingest.infer

import org.apache.spark.sql.types._
import org.slf4j.LoggerFactory

import scala.collection.mutable.HashMap

class InferColTypes extends Serializable {
  private val logger = LoggerFactory.getLogger(this.getClass)

  val typeMap = HashMap.empty[DataType, Long]

  override def toString(): String = {
    typeMap.mkString(",")
  }

  def incrementTypeMap(dt: DataType): Unit = {
    if (typeMap.contains(dt)) {
      typeMap += (dt -> (typeMap(dt) + 1))
    } else {
      typeMap += (dt -> 1)
    }
  }

  def incrementTypeMap(dt: DataType, value: Long): Unit = {
    if (typeMap.contains(dt)) {
      typeMap += (dt -> (typeMap(dt) + value))
    } else {
      typeMap += (dt -> value)
    }
  }

  def getTypeMapValue(dt: DataType): Long = {
    // Throws NoSuchElementException when dt was never counted.
    typeMap(dt)
  }

  /**
    * Calculate the most occurring data type
    * @return DataType
    */
  def maxOccuring: DataType = {
    var superType: DataType = NullType
    var maxCount: Long = 0
    for ((dt, cnt) <- typeMap) {
      // Strict > keeps the first type reached in hash order on ties; an empty map yields NullType.
      if (cnt > maxCount) {
        superType = dt
        maxCount = cnt
      }
    }
    superType
  }

  /**
    * Calculate the highest type in the order of precedence
    * @return DataType
    */
  def highestType: DataType = {
    var dType: DataType = NullType

    for ((dt, _) <- typeMap) {
      if (dtOrder(dt) >= dtOrder(dType)) {
        dType = dt
      }
    }
    // Boolean outranks the numeric types, so a mix of IntegerType and BooleanType would pick
    // Boolean; this returns StringType instead.
    if (dType == BooleanType && typeMap.keys.exists(t => t != BooleanType && t != NullType)) StringType
    else dType
  }

  def dtOrder(dType: DataType): Int = {
    // Any unlisted type, such as DateType, throws MatchError.
    dType match {
      case NullType => 0
      case ByteType => 1
      case ShortType => 2
      case IntegerType => 3
      case LongType => 4
      case DoubleType => 5
      case BooleanType => 7
      case StringType => 8
    }
  }
}

object InferColTypes extends Serializable {
  def apply(): InferColTypes = new InferColTypes
}
