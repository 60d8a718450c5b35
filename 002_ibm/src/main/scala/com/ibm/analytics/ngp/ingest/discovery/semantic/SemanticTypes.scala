package com.ibm.analytics.ngp.ingest.discovery.semantic

import com.ibm.analytics.ngp.ingest.discovery.{PrimitiveUDF, ValueType}
import com.ibm.analytics.ngp.ingest.discovery.semantic.classification.SemanticClassifier
import org.apache.spark.sql.Row
import org.apache.spark.sql.catalyst.expressions.GenericRowWithSchema

import scala.collection.mutable

/*
Helper class to extract the types and the persons names using our classifier
 */
object SemanticTypes extends Enumeration()  {
  val debug = false

  // Return the name of the type (the candidate)
  def getClassifierType(colVal : String,  mapTypes : mutable.HashMap[String , (String ,  Array[String])] ) : String = {
    if( colVal == null ){
      return ValueType.STRING.toString
    }

    val value = colVal
    val tpe = SemanticClassifier.getType( value)

    // With no classifier type, report STRING and cache nothing, so the value is classified again
    // each time it appears.
    if( tpe == null ) return ValueType.STRING.toString
    // Extract the names
    if( ! mapTypes.isDefinedAt( value) ) {
      // Extraction runs once per distinct value; later getType calls take the cached type instead
      // of calling the classifier.
      val extracted =  SemanticClassifier.extract(value , tpe)
      mapTypes.put( value , (tpe  , extracted))
    }
    tpe
  }

  /**
    * strip down the primitive marker from the value if any; can also handle the boolean case which is a com.ibm.analytics.ngp.ingest.discovery.UDF
    *
    * @param value : Any
    * @return string with primitive marker removed
    */
  def getStrippedValue(value : Any) : String = {
    value match {
      case value: String if value.startsWith(PrimitiveUDF.MARKER) =>
        value.substring(PrimitiveUDF.MARKER_LENGTH)
      // Strips a boolean wrapper, e.g. "[abc,true]" becomes "abc".
      case value: String if (value.startsWith("[") && (value.endsWith(",false]") || value.endsWith(",true]"))) =>
        // just hope we won't fall over this edge case, e.g. column value "[hello,true]"
        val endIdx = value.length - (if (value.endsWith(",false]")) ",false]".length else ",true]".length)
        val stripped = value.substring(1, endIdx)
        stripped
      // Only the first field of a nested row is used, recursively.
      case value: GenericRowWithSchema =>
        getStrippedValue(value.get(0))
      case _ =>
        // Null becomes "", which getType reports as UNKNOWN.
        if (value == null) {""} else value.toString
    }
  }

  // Return an array of types
  def getStringType(row: Row ) : Array[String] = {
    return Array(ValueType.STRING.toString)
  }

  // Return the type of the row's value
  def getType( row: Row , mapTypes : mutable.HashMap[String , (String ,  Array[String])] ) : Array[String] = {
    if( row(0) == null || row.size == 0 ) return Array(ValueType.UNKNOWN.toString)

    // remove primitive marker from boolean value
    val value = getStrippedValue(row)

    // value cannot be null since it has been stripped down but could be empty ... we are never lucky
    if( value == null || value.length ==0 ) return Array(ValueType.UNKNOWN.toString)

    if( mapTypes.isDefinedAt( value ) ) {
      val res = mapTypes(value)
      Array(res._1)
    } else {
      val stype = getClassifierType(value, mapTypes)
      Array(stype)
    }
  }

  /**
   * Null when the value was never cached, has another type, or extracted nothing; otherwise one
   * field per extracted string.
   */
  def getRow( row: Row , semanticType : String , mapTypes : mutable.HashMap[String , (String ,  Array[String])]) : Row = {
    try {
      val value = mapTypes(getStrippedValue(row))
      if (value == null || value._1 != semanticType) {
        return null
      } else {
        if (value._2.length == 0) return null else Row.fromSeq(value._2.toSeq)
      }
    } catch {
      case _:Exception => null
    }
  }

  /**
   * Like getRow, but an empty extraction comes back as an empty array, not null.
   */
  def getRowValue( t: String , semanticType : String , mapTypes : mutable.HashMap[String , (String ,  Array[String])]) : Array[String] = {
    try {
      val value = mapTypes(t)
      if (value == null || value._1 != semanticType) {
        return null
      } else {
        value._2
      }
    } catch {
      case _:Exception => null
    }
  }
}
