package com.ibm.analytics.ngp.ingest.discovery

import java.sql.{Date, Timestamp}

import org.apache.spark.sql.functions.udf
import org.apache.spark.sql.expressions.UserDefinedFunction

/**
 * The object and the implicit class are Serializable because every function built here is a
 * closure that Spark ships to executors, and each one captures the class instance (for isEmpty and
 * asNull) and its ValueConverter.
 */
object PrimitiveUDF extends Serializable {

  // Marker prepended to cell values whose data conversion fails
  val MARKER = new String(Array(0xFE, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF).map(_.toByte), "UTF-8")
  val MARKER_LENGTH = 9

  /**
   * Wraps a ValueConverter so its converters can be called as methods on it. Every builder picks
   * its branch once from valueType, so the returned function never re-checks the type per row.
   */
  implicit class UDF(v:ValueConverter) extends Serializable {
    /**
     * A null String does not match the String pattern and falls to the second case, so both null
     * and "" count as empty. Empty input always yields null and is never converted or marked.
     */
    private def isEmpty(t: Any): Boolean = {
      t match {
        case s: String => s == null || s.length == 0
        case _ => t == null
      }
    }
    /**
     * Each use passes a boxed Java type, Any or a tuple, so the cast always yields a real null and
     * never a primitive zero.
     */
    private def asNull[T](): T = {
      null.asInstanceOf[T]
    }

    /**
      * Create a UDF that performs the value conversion described by the ValueConverter instance
      * @return a UDF that when applied will convert input values to the target type described by this value converter
      */
    def toUdf_Any(): UserDefinedFunction = {
      // Return types are boxed Java classes so the resulting Spark column can hold null. Null
      // comes back for empty input and for any conversion result that is None or not of the
      // matched class.
      v.valueType match {
        case ValueType.BOOLEAN =>
          // Only a Some holding a java.lang.Boolean counts as success. Any other result, including
          // None, falls to the catch-all and gives null.
          udf { (t: String) => if (isEmpty(t)) asNull[java.lang.Boolean]() else v.toBoolean(t).getValue match {
            case Some(e: java.lang.Boolean) => e
            case _ => asNull[java.lang.Boolean]()
          }}
        case ValueType.BYTE =>
          udf { (t: String) => if (isEmpty(t)) asNull[java.lang.Byte]() else v.toLong(t).getValue match {
            // Narrowing wraps instead of failing, so 300 becomes 44 (300 - 256) and is not null.
            case Some(e: java.lang.Long) => java.lang.Byte.valueOf(e.toByte)
            case _ => asNull[java.lang.Byte]()
          }}
        case ValueType.SHORT =>
          udf { (t: String) => if (isEmpty(t)) asNull[java.lang.Short]() else v.toLong(t).getValue match {
            // Same wrap for Short, so 70000 becomes 4464 (70000 - 65536).
            case Some(e: java.lang.Long) => java.lang.Short.valueOf(e.toShort)
            case _ => asNull[java.lang.Short]()
          }}
        case ValueType.INTEGER =>
          udf { (t: String) => if (isEmpty(t)) asNull[java.lang.Integer]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => java.lang.Integer.valueOf(e.toInt)
            case _ => asNull[java.lang.Integer]()
          }}
        case ValueType.LONG =>
          udf { (t: String) => if (isEmpty(t)) asNull[java.lang.Long]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => e
            case _ => asNull[java.lang.Long]()
          }}
        case ValueType.FLOAT =>
          udf { (t: String) => if (isEmpty(t)) asNull[java.lang.Float]() else v.toDouble(t).getValue match {
            // Parsed as a Double, then narrowed. Values beyond the Float range become Infinity,
            // and the extra digits are rounded away.
            case Some(e: java.lang.Double) => java.lang.Float.valueOf(e.toFloat)
            case _ => asNull[java.lang.Float]()
          }}
        case ValueType.DOUBLE =>
          udf { (t: String) => if (isEmpty(t)) asNull[java.lang.Double]() else v.toDouble(t).getValue match {
            case Some(e: java.lang.Double) => e
            case _ => asNull[java.lang.Double]()
          }}
        case ValueType.DATE =>
          udf { (t: String) => if (isEmpty(t)) asNull[Date]() else v.toDate(t).getValue match {
            // Rebuilt as java.sql.Date from epoch milliseconds, since that is the class Spark maps
            // to a date column.
            case Some(e) => new Date(e.getTime)
            case None => asNull[Date]()
          }}
        case ValueType.TIMESTAMP =>
          udf { (t: String) => if (isEmpty(t)) asNull[Timestamp]() else v.toTimestamp(t).getValue match {
            case Some(e) => e
            case None => asNull[Timestamp]()
          }}
        case _ =>
          udf { (t: String) => if (isEmpty(t)) asNull[String]() else v.toString(t).getValue match {
            // Only checks that the value converts. The original text is returned, not the
            // converted value.
            case Some(e) => t
            case None => asNull[String]()
          }}
      }
    }

    /**
      * Create a function that performs the value described by the ValueConverter instance
      * @return a function that when applied will convert input values to the target type described by this value converter
      */
    def toFunc_Any(): Function1[String, Any] = {
      // Same conversions as toUdf_Any, but returns Scala values typed as Any. There is no BOOLEAN
      // branch, so booleans fall to the default case and come back as their input text.
      v.valueType match {
        case ValueType.BYTE =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => e.toByte
            case _ => asNull[Any]()
          }
        case ValueType.SHORT =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => e.toShort
            case _ => asNull[Any]()
          }
        case ValueType.INTEGER =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => e.toInt
            case _ => asNull[Any]()
          }
        case ValueType.LONG =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => e
            case _ => asNull[Any]()
          }
        case ValueType.FLOAT =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toDouble(t).getValue match {
            case Some(e: java.lang.Double) => e.toFloat
            case _ => asNull[Any]()
          }
        case ValueType.DOUBLE =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toDouble(t).getValue match {
            case Some(e: java.lang.Double) => e
            case _ => asNull[Any]()
          }
        case ValueType.DATE =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toDate(t).getValue match {
            case Some(e) => new Date(e.getTime)
            case None => asNull[Any]()
          }
        case ValueType.TIMESTAMP =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toTimestamp(t).getValue match {
            case Some(e) => e
            case None => asNull[Any]()
          }
        case _ =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toString(t).getValue match {
            case Some(e) => t
            case None => asNull[Any]()
          }
      }
    }

    /*
    * UDFs and Funcs that return Strings but mark them if the downcast fails
    */
    def toUdf_String(): UserDefinedFunction = {
      // Failed values keep their text but get MARKER prepended. Callers can spot them by that
      // prefix without a second column.
      @inline def mark(t: String): String = {
        MARKER + t
      }

      v.valueType match {
        case ValueType.BOOLEAN =>
          udf { (t: String) => if (isEmpty(t)) asNull[String]() else v.toBoolean(t).getValue match {
            //  DO NOT REMOVE THE LINE BELOW ... its actually used !
            case Some(e: java.lang.Boolean) => t
            case _ => mark(t)
          }}
        case ValueType.BYTE =>
          udf { (t: String) => if (isEmpty(t)) asNull[String]() else v.toLong(t).getValue match {
            // The typed pattern discards the converted value and returns the input text unchanged,
            // so "007" stays "007" rather than becoming "7".
            case Some(e: java.lang.Long) => t
            case _ => mark(t)
          }}
        case ValueType.SHORT =>
          udf { (t: String) => if (isEmpty(t)) asNull[String]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => t
            case _ => mark(t)
          }}
        case ValueType.INTEGER =>
          udf { (t: String) => if (isEmpty(t)) asNull[String]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => t
            case _ => mark(t)
          }}
        case ValueType.LONG =>
          udf { (t: String) => if (isEmpty(t)) asNull[String]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => t
            case _ => mark(t)
          }}
        case ValueType.FLOAT =>
          udf { (t: String) => if (isEmpty(t)) asNull[String]() else v.toDouble(t).getValue match {
            case Some(e: java.lang.Double) => t
            case _ => mark(t)
          }}
        case ValueType.DOUBLE =>
          udf { (t: String) => if (isEmpty(t)) asNull[String]() else v.toDouble(t).getValue match {
            case Some(e: java.lang.Double) => t
            case _ => mark(t)
          }}
        case ValueType.DATE =>
          udf { (t: String) => if (isEmpty(t)) asNull[String]() else v.toDate(t).getValue match {
            case Some(e) => t
            case None => mark(t)
          }}
        case ValueType.TIMESTAMP =>
          udf { (t: String) => if (isEmpty(t)) asNull[String]() else v.toTimestamp(t).getValue match {
            case Some(e) => t
            case None => mark(t)
          }}
        case _ =>
          udf { (t: String) => if (isEmpty(t)) asNull[String]() else v.toString(t).getValue match {
            //  DO NOT REMOVE THE LINE BELOW ... its actually used !
            case Some(e) => t
            case None => mark(t)
          }}
      }
    }

    def toFunc_String: Function1[String,Any] = {
      @inline def mark(t: String): String = {
        MARKER + t
      }

      // Plain-function twin of toUdf_String. Like the other toFunc builders, it has no BOOLEAN
      // branch.
      v.valueType match {
        case ValueType.BYTE =>
          (t: String) => if (isEmpty(t)) asNull[String]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => t
            case _ => mark(t)
          }
        case ValueType.SHORT =>
          (t: String) => if (isEmpty(t)) asNull[String]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => t
            case _ => mark(t)
          }
        case ValueType.INTEGER =>
          (t: String) => if (isEmpty(t)) asNull[String]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => t
            case _ => mark(t)
          }
        case ValueType.LONG =>
          (t: String) => if (isEmpty(t)) asNull[String]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => t
            case _ => mark(t)
          }
        case ValueType.FLOAT =>
          (t: String) => if (isEmpty(t)) asNull[String]() else v.toDouble(t).getValue match {
            case Some(e: java.lang.Double) => t
            case _ => mark(t)
          }
        case ValueType.DOUBLE =>
          (t: String) => if (isEmpty(t)) asNull[String]() else v.toDouble(t).getValue match {
            case Some(e: java.lang.Double) => t
            case _ => mark(t)
          }
        case ValueType.DATE =>
          (t: String) => if (isEmpty(t)) asNull[String]() else v.toDate(t).getValue match {
            case Some(e) => t
            case None => mark(t)
          }
        case ValueType.TIMESTAMP =>
          (t: String) => if (isEmpty(t)) asNull[String]() else v.toTimestamp(t).getValue match {
            case Some(e) => t
            case None => mark(t)
          }
        case _ =>
          (t: String) => if (isEmpty(t)) asNull[String]() else v.toString(t).getValue match {
            case Some(e) => t
            case None => mark(t)
          }
      }
    }


    /*
   * UDFs and Funcs that return Structs
   */
    /**
      * Create a UDF that performs the value conversion described by the ValueConverter instance, returning (in a Struct)
      * the original value along with a boolean flag to indicate whether the conversion succeeded/failed and
      * the value is 'good' or 'bad'
      *
      * @return a UDF taking a String, returning a Struct(String,Boolean) ... i.e. the original value and a flag
      *         that is true iff the conversion failed and the value is 'bad'
      */
    def toUdf_Struct(): UserDefinedFunction = {
      // Spark turns the Tuple2 into a struct with fields _1 (original text) and _2 (true when
      // conversion failed). Empty input gives a null struct, not (null, false).
      v.valueType match {
        case ValueType.BOOLEAN =>
          udf { (t: String) => if (isEmpty(t)) asNull[(String, Boolean)]() else v.toBoolean(t).getValue match {
            case Some(e: java.lang.Boolean) => (t, false)
            case _ => (t, true)
          }}
        case ValueType.BYTE =>
          udf { (t: String) => if (isEmpty(t)) asNull[(String, Boolean)]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => (t, false)
            case _ => (t, true)
          }}
        case ValueType.SHORT =>
          udf { (t: String) => if (isEmpty(t)) asNull[(String, Boolean)]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => (t, false)
            case _ => (t, true)
          }}
        case ValueType.INTEGER =>
          udf { (t: String) => if (isEmpty(t)) asNull[(String, Boolean)]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => (t, false)
            case _ => (t, true)
          }}
        case ValueType.LONG =>
          udf { (t: String) => if (isEmpty(t)) asNull[(String, Boolean)]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => (t, false)
            case _ => (t, true)
          }}
        case ValueType.FLOAT =>
          udf { (t: String) => if (isEmpty(t)) asNull[(String, Boolean)]() else v.toDouble(t).getValue match {
            case Some(e: java.lang.Double) => (t, false)
            case _ => (t, true)
          }}
        case ValueType.DOUBLE =>
          udf { (t: String) => if (isEmpty(t)) asNull[(String, Boolean)]() else v.toDouble(t).getValue match {
            case Some(e: java.lang.Double) => (t, false)
            case _ => (t, true)
          }}
        case ValueType.DATE =>
          udf { (t: String) => if (isEmpty(t)) asNull[(String, Boolean)]() else v.toDate(t).getValue match {
            case Some(e) => (t, false)
            case None => (t, true)
          }}
        case ValueType.TIMESTAMP =>
          udf { (t: String) => if (isEmpty(t)) asNull[(String, Boolean)]() else v.toTimestamp(t).getValue match {
            case Some(e) => (t, false)
            case None => (t, true)
          }}
        case _ =>
          udf { (t: String) => if (isEmpty(t)) asNull[(String, Boolean)]() else v.toString(t).getValue match {
            //  DO NOT REMOVE THE LINE BELOW ... its actually used !
            case Some(e) => (t, false)
            case None => (t, true)
          }}
      }
    }

    /**
      * Create a function that performs the value conversion described by the ValueConverter instance, returning (in a Struct/Tuple2)
      * the original value along with a boolean flag to indicate whether the conversion succeeded/failed and
      * the value is 'good' or 'bad'
      *
      * @return a function taking a String, returning a Struct(String,Boolean) ... i.e. the original value and a flag
      *         that is true iff the conversion failed and the value is 'bad'
      */
    def toFunc_Struct: Function1[String, Any] = {
      // Returns the same tuples as toUdf_Struct, typed as Any. Empty input gives null.
      v.valueType match {
        case ValueType.BYTE =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => (t, false)
            case _ => (t, true)
          }
        case ValueType.SHORT =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => (t, false)
            case _ => (t, true)
          }
        case ValueType.INTEGER =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => (t, false)
            case _ => (t, true)
          }
        case ValueType.LONG =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toLong(t).getValue match {
            case Some(e: java.lang.Long) => (t, false)
            case _ => (t, true)
          }
        case ValueType.FLOAT =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toDouble(t).getValue match {
            case Some(e: java.lang.Double) => (t, false)
            case _ => (t, true)
          }
        case ValueType.DOUBLE =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toDouble(t).getValue match {
            case Some(e: java.lang.Double) => (t, false)
            case _ => (t, true)
          }
        case ValueType.DATE =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toDate(t).getValue match {
            case Some(e) => (t, false)
            case None => (t, true)
          }
        case ValueType.TIMESTAMP =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toTimestamp(t).getValue match {
            case Some(e) => (t, false)
            case None => (t, true)
          }
        case _ =>
          (t: String) => if (isEmpty(t)) asNull[Any]() else v.toString(t).getValue match {
            case Some(e) => (t, false)
            case None => (t, true)
          }
      }
    }

    /*
  * UDFs and Funcs that return Comparable, Serializable data
  */

    /**
      * Create a UDF that performs the value conversion described by the ValueConverter instance
      * @return a UDF that when applied will convert input values to the target type described by this value converter
      */
    def toUdf_Normalized(): UserDefinedFunction = {
      // Reduces typed values to Long, Double or String so they can be compared and serialized
      // uniformly. The input column must already hold the type the branch expects.
      v.valueType match {
        case ValueType.LONG =>
          udf { (t: Number) => if (isEmpty(t)) asNull[java.lang.Long]() else java.lang.Long.valueOf(t.longValue()) }
        case ValueType.DOUBLE =>
          udf { (t: Number) => if (isEmpty(t)) asNull[java.lang.Double]() else java.lang.Double.valueOf(t.doubleValue()) }
        case ValueType.DATE =>
          // Dates and timestamps both become epoch milliseconds, so they compare as Longs. For
          // example, one second after the epoch gives 1000.
          udf { (t: Date) => if (isEmpty(t)) asNull[java.lang.Long]() else java.lang.Long.valueOf(t.getTime) }
        case ValueType.TIMESTAMP =>
          udf { (t: Timestamp) => if (isEmpty(t)) asNull[java.lang.Long]() else java.lang.Long.valueOf(t.getTime) }
        case ValueType.UNKNOWN =>
          // UNKNOWN accepts any input and compares by its toString text.
          udf { (t: Any) => if (isEmpty(t)) asNull[String]() else t.toString }
        case _ =>
          udf { (t: String) => if (isEmpty(t)) asNull[String]() else t }
      }
    }

    /**
      * Create a function that performs the value described by the ValueConverter instance
      * @return a function that when applied will convert input values to the target type described by this value converter
      */
    def toFunc_Normalized(): Function1[Number with Date with Timestamp with String, Comparable[_ >: java.lang.Long with java.lang.Double with String <: java.io.Serializable] with java.io.Serializable] = {
      // The intersection parameter type type-checks because Function1 is contravariant in its
      // input, so each narrower lambda conforms. At run time the argument must match the branch's
      // real parameter type, or the call fails with a ClassCastException.
      v.valueType match {
        case ValueType.LONG =>
          (t: Number) => if (isEmpty(t)) asNull[java.lang.Long]() else java.lang.Long.valueOf(t.longValue())
        case ValueType.DOUBLE =>
          (t: Number) => if (isEmpty(t)) asNull[java.lang.Double]() else java.lang.Double.valueOf(t.doubleValue())
        case ValueType.DATE =>
          (t: Date) => if (isEmpty(t)) asNull[java.lang.Long]() else java.lang.Long.valueOf(t.getTime)
        case ValueType.TIMESTAMP =>
          (t: Timestamp) => if (isEmpty(t)) asNull[java.lang.Long]() else java.lang.Long.valueOf(t.getTime)
        case ValueType.UNKNOWN =>
          (t: Any) => if (isEmpty(t)) asNull[String]() else t.toString
        case _ =>
          (t: String) => if (isEmpty(t)) asNull[String]() else t
      }
    }
  }
}
