/*
 * Builds Spark SQL UDFs from a SemanticValueConverter, through an implicit class, that check each
 * cell against the converter's value type. Each UDF turns empty input into null and strips the
 * value with SemanticTypes.getStrippedValue. toUdf_Any checks the stripped value with the
 * converter's toString result. toUdf_String and toUdf_Struct use SemanticTypes.getRowValue when
 * SemanticClassifier recognises the type, and the converter otherwise. On failure, toUdf_Any
 * yields null, toUdf_String prefixes PrimitiveUDF.MARKER, and toUdf_Struct pairs the value with a
 * true flag.
 */
package com.ibm.analytics.ngp.ingest.discovery.semantic

import org.apache.spark.sql.functions.udf
import com.ibm.analytics.ngp.ingest.discovery.semantic.classification.SemanticClassifier
import com.ibm.analytics.ngp.ingest.discovery.PrimitiveUDF

object SemanticUDF extends Serializable {

  implicit class UDF(v: SemanticValueConverter) extends Serializable {

    private def isEmpty(t: Any): Boolean = {
      // A String is empty when null or of zero length; a null fails isInstanceOf and falls through
      // to the plain null check.
      if (t.isInstanceOf[String]) return (null == t || t.asInstanceOf[String].length() == 0)
      return (null == t)
    }
    /**
     * The Null lower bound lets one helper return null typed as String or as a tuple.
     */
    private def asNull[T >: Null](): T = null

    def toUdf_Any = {

      v.valueType
      // Ignores the classifier: a cell survives only when getValue gives Some, otherwise it
      // becomes null.
      udf((t: String) => {

        if (isEmpty(t))
          asNull[String]
        else {
          val stripedValue = SemanticTypes.getStrippedValue(t)
          val d = v.toString((stripedValue)).getValue()
          d match {
            case Some(_) => stripedValue
            case None => asNull[String]
          }
        }
      })
    }
    def toUdf_String = {

      // Prefixes a value that does not convert with the marker
      def mark(s: String): String = PrimitiveUDF.MARKER + s

      // Evaluated once when the UDF is built, so every row uses the same branch.
      val is_SemanticType = SemanticClassifier.isType(v.valueType)

      if (is_SemanticType)
        udf((t: Any) => {

          if (isEmpty(t))
            asNull[String]
          else {
            val stripedValue = SemanticTypes.getStrippedValue(t)
            val value = SemanticTypes.getRowValue(stripedValue, v.valueType.toString(), v.mapTypes)
            // A null result, an empty array, or a single empty string all mean no match, so "abc"
            // with Array("") becomes MARKER + "abc".
            value match {
              case null => mark(stripedValue)
              case value if (value.length == 0) => mark(stripedValue)
              case value if (value.length == 1 && value(0).isEmpty()) => mark(stripedValue)
              case _ => stripedValue
            }
          }
        })
      else
        udf((t: String) => {

          if (isEmpty(t))
            asNull[String]
          else {
            val stripedValue = SemanticTypes.getStrippedValue(t)
            v.toString(stripedValue).getValue() match {
              case Some(_) => stripedValue
              case None => mark(stripedValue)
            }
          }
        })

    }

    def toUdf_Struct = {

      val is_SemanticType = SemanticClassifier.isType(v.valueType)

      if (is_SemanticType)
        udf((t: Any) => {

          if (isEmpty(t))
            asNull[(String, Boolean)]
          else {
            val stripedValue = SemanticTypes.getStrippedValue(t)
            val value = SemanticTypes.getRowValue(stripedValue, v.valueType.toString(), v.mapTypes)
            // The Boolean is true for a failed match, while empty input gives a null struct rather
            // than a tuple.
            value match {
              case null => (stripedValue, true)
              case value if (value.length == 0) => (stripedValue, true)
              case value if (value.length == 1 && value(0).isEmpty()) => (stripedValue, true)
              case _ => (stripedValue, false)
            }
          }
        })
      else
        udf(
          (t: String) => {

            if (isEmpty(t))
              asNull[(String, Boolean)]
            else {
              val stripedValue = SemanticTypes.getStrippedValue(t)
              v.toString(stripedValue).getValue() match {
                case Some(_) => (stripedValue, false)
                case None => (stripedValue, true)
              }
            }
          })

    }

  }

}
