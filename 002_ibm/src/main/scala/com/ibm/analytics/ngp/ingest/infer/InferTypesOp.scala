package com.ibm.analytics.ngp.ingest.infer

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types._
import org.apache.spark.sql.{DataFrame, Row}
import org.slf4j.{Logger, LoggerFactory}

import scala.collection.mutable.ArrayBuffer

object InferTypesOp {

  private val logger: Logger = LoggerFactory.getLogger(getClass)

  /**
    * Infer field types of the given dataframe. The schema of the returned DataFrame reflects the inferred types.
    *
    * @param df            - The input dataframe
    * @param samplingRatio - Sampling ratio to use while determining the type
    * @param keepTypes     - The map of column names to type names (e.g. "IntegerType"). Values of these columns
    *                      that don't conform to the given type are set to null, and inference starts from that type.
    * @return The DataFrame with the inferred types and a schema to match.
    */

  def infer(df: DataFrame, samplingRatio: Double, keepTypes: Map[String, String]): DataFrame = {

    logger.info(
      s"""Inferring Type info with sampleRatio = $samplingRatio for df schema =
         |${df.schema}""".stripMargin)

    val cols = df.columns

    /*
      * The start and end of the algorithm uses and returns a df (and its schema). The
      * underlying representation used everywhere else is an RDD of string arrays, and
      * ultimately an array of InferColTypes objects (type counts per column) that
      * represent the analysis. Order is important. First column, first element and so on.
      */
    val rdd = df.rdd.map {
      arrayFromDf(_, cols, keepTypes)
    }

    /*
     * Sample the rows unless the ratio is (almost) 1.
     */
    val sampledRDD = if (samplingRatio > 0.99) rdd else rdd.sample(false, samplingRatio, 1)

    /*
     * Main analysis method. Infer the type of each data value at a time (aggregate()).
     */
    val inferredInfo = determineTypes(sampledRDD, cols, keepTypes)

    /*
      * Prepare outputs.
      * Make 'new' schema.
      * Make rdd[row] from input rdd[array[string]] by converting strings
      * to .toInt, .toDouble, etc. A new DF is created from these rows
      * with the new schema applied.
      */
    val dfSchema = df.schema

    val inferredDataTypes: Array[DataType] = inferredInfo.map {
      _.highestType
    }

    val structFields: Array[StructField] =
      cols.zip(inferredDataTypes).map {
        case (thisName, rootType) =>
          // Struct columns keep their original field, and the inferred type is ignored for them.
          if (dfSchema(thisName).dataType.typeName == "struct") {
            dfSchema(thisName)
          }
          else {
            StructField(thisName, rootType, true)
          }
      }
    val inferredSchema = StructType(structFields)

    // Old and new fields are paired by position. This relies on cols following the schema order.
    val oldNewSchemaTuple: Array[(StructField, StructField)] = df.schema.fields.zip(inferredSchema.fields)

    val newRDD = rdd.map {
      r => {
        Row.fromSeq(r.indices.map { i => {
          // Pairs the column's original type with its inferred type, matched by position. Empty or
          // null values switch the first element to NullType so the null case below applies.
          var newDT: (DataType, DataType) = (oldNewSchemaTuple(i)._1.dataType, oldNewSchemaTuple(i)._2.dataType) // There may be a better way to do this, but this works
          val rowVal = if (r(i) == null || r(i).equals("")) "" else r(i).toString
          if (rowVal == "" || rowVal == null) newDT = (NullType, oldNewSchemaTuple(i)._2.dataType)
          newDT match {
            // An empty or null value in any column, including a struct column, becomes null.
            case (NullType, _) => null
            // Integral targets go through Double, so a single parse path serves every width. For
            // example, "12" becomes 12.0 and then 12. Long values are parsed directly first so
            // large integers keep every digit.
            case (_, ByteType) => rowVal.toDouble.toByte
            case (_, ShortType) => rowVal.toDouble.toShort
            case (_, LongType) => scala.util.Try(rowVal.toLong).getOrElse(rowVal.toDouble.toLong)
            case (_, IntegerType) => rowVal.toDouble.toInt
            case (_, DoubleType) => rowVal.toDouble
            case (_, BooleanType) => rowVal.toBoolean
            // Struct columns keep their original field (see structFields), so both sides are
            // struct here. The Row text "[a,b]" loses its brackets and is split on commas into a
            // Tuple2 of strings.
            case (a, _) if a.typeName == "struct" =>
              logger.info(s"Creating tuple in case of struct for $rowVal")
              val tupleString = rowVal.drop(1).dropRight(1).split(",").toList // remove brackets, split on ","
              toTuple(tupleString)
            case (_, _) => r(i).toString
          }
        }
        })
      }
    }
    val inferredDF = df.sqlContext.createDataFrame(newRDD, inferredSchema)
    // Add metadata, if present
    MetaDataUtils.withMetadata(inferredDF, df, inferredInfo, inferredSchema)
  }

  private def toTuple[A <: Object](as: List[A]): Product = {
    // Scala defines only Tuple1 to Tuple22, so a struct with no fields or more than 22 fields
    // fails here with ClassNotFoundException.
    val tupleClass = Class.forName("scala.Tuple" + as.size)
    tupleClass.getConstructors.apply(0).newInstance(as: _*).asInstanceOf[Product]
  }

  private def determineTypes(data: RDD[Array[String]], columns: Array[String], keepTypes: Map[String, String]): Array[InferColTypes] = {

    if (keepTypes.nonEmpty) {
      logger.info(s"Converting the following columns : ${keepTypes.mkString(",")}")
    } else {
      logger.info("Type conversion : input map is empty")
    }

    val startStruct = Array.fill(columns.length)(new InferColTypes())
    // inferRow mutates its accumulator in place. Spark gives each partition its own copy of the
    // zero value, and mergePartitions builds new objects instead of changing either input.
    val finalStruct: Array[InferColTypes] = data.aggregate(startStruct)(inferRow(columns, keepTypes), mergePartitions)
    logger.debug(s"Completed type determination ${finalStruct.mkString(",")}")

    finalStruct
  }

  /**
   * Curried so it can be partly applied as the aggregate seqOp. Kept columns start from their kept
   * type, so the result never falls below it. For example, "5" with a LongType start stays
   * LongType.
   */
  private def inferRow(columns: Array[String], keepTypes: Map[String, String])(soFar: Array[InferColTypes], nextRow: Array[String]): Array[InferColTypes] = {
    var dt: DataType = null
    for (i <- nextRow.indices) {
      if (keepTypes.contains(columns(i))) {
        dt = inferDataType(nextRow(i), strToDataType(keepTypes(columns(i))))
        soFar(i).incrementTypeMap(dt)
      } else {
        dt = inferDataType(nextRow(i), NullType)
        soFar(i).incrementTypeMap(dt)
      }
    }
    soFar
  }

  private def mergePartitions(first: Array[InferColTypes], second: Array[InferColTypes]): Array[InferColTypes] = {

    // Inputs are normally the same length. Any surplus tail columns of the longer input are copied
    // as they are.
    var resultMap = Array.fill(math.max(first.length, second.length))(new InferColTypes())

    var i = 0

    val firstLength = first.length
    val secondLength = second.length
    val minLen = math.min(firstLength, secondLength)

    while (i < minLen) {
      val firstMap = first(i)
      val secMap = second(i)

      for ((k, _) <- firstMap.typeMap) {
        resultMap(i).incrementTypeMap(k, firstMap.getTypeMapValue(k))
      }

      for ((k, _) <- secMap.typeMap) {
        resultMap(i).incrementTypeMap(k, secMap.getTypeMapValue(k))
      }

      i = i + 1
    }

    if (i < firstLength) {
      var j = i
      while (j < firstLength) {
        val firstMap = first(j)
        for ((k, _) <- firstMap.typeMap) {
          resultMap(j).incrementTypeMap(k, firstMap.getTypeMapValue(k))
        }
        j = j + 1
      }
    }

    if (i < secondLength) {
      var j = i
      while (j < secondLength) {
        val secMap = second(j)
        for ((k, _) <- secMap.typeMap) {
          resultMap(j).incrementTypeMap(k, secMap.getTypeMapValue(k))
        }
        j = j + 1
      }
    }

    resultMap
  }

  /**
    * Infer the type of a field using the current type suggestion.
    * The field is checked to see if it fits in the current suggested type.
    * If not, the type is promoted in this order:
    * Byte -> Short -> Integer -> Long -> Double -> Boolean -> String
    */
  private[infer] def inferDataType(field: String, startType: DataType): DataType = {

    def tryParseByte(field: String): DataType = {
      if (TypeValidator.validateByte(field)) {
        ByteType
      } else {
        tryParseShort(field)
      }
    }

    def tryParseShort(field: String): DataType = {
      if (TypeValidator.validateShort(field)) {
        ShortType
      } else {
        tryParseInteger(field)
      }
    }

    def tryParseInteger(field: String): DataType = {
      if (TypeValidator.validateInteger(field)) {
        IntegerType
      } else {
        tryParseLong(field)
      }
    }

    def tryParseLong(field: String): DataType = {
      if (TypeValidator.validateLong(field)) {
        LongType
      } else {
        tryParseDouble(field)
      }
    }

    def tryParseDouble(field: String): DataType = {
      if (TypeValidator.validateDouble(field)) {
        DoubleType
      } else {
        tryParseBoolean(field)
      }
    }

    def tryParseBoolean(field: String): DataType = {
      if (TypeValidator.validateBoolean(field)) {
        BooleanType
      } else {
        stringType()
      }
    }

    // Fallback type when nothing else fits
    def stringType(): DataType = StringType

    // Null or empty values return the start type unchanged, so they never promote a column. A
    // column that is entirely empty stays NullType.
    if (!((field != null) && field.nonEmpty)) {
      startType
    } else {
      // Simple method to infer datatype for scalar types based on the current type.
      startType match {
        // Parsing only climbs the chain from the start type. For example, "300" fails Byte and
        // passes Short, giving ShortType, while "abc" falls through to StringType.
        case NullType | ByteType => tryParseByte(field)
        case ShortType => tryParseShort(field)
        case IntegerType => tryParseInteger(field)
        case LongType => tryParseLong(field)
        case DoubleType => tryParseDouble(field)
        case BooleanType => tryParseBoolean(field)
        case StringType => StringType
        // Any other start type throws for every non-empty value.
        case other: DataType =>
          logger.debug(s"$other is not a supported DataType")
          throw new UnsupportedOperationException(s"Unexpected data type $other")
      }
    }
  }

  /**
    * This function "converts" the incoming row from a DF to an array of Strings and
    * sets non conforming elements to 'null'. If the map of 'type-to-keep' is empty then
    * all columns are converted.
    */

  private def arrayFromDf(row: Row, ar: Array[String], keepTypes: Map[String, String]): Array[String] = {
    val myList = ArrayBuffer.empty[String]

    for (index <- ar.indices) {
      val colName = ar(index)

      // This branch and the final else branch do the same thing. Only columns listed in keepTypes
      // are validated.
      if (keepTypes.isEmpty) { // if the map is empty we attempt to convert every column
        if (checkNullInRow(row, index)) {
          myList += null
        } else {
          myList += row.get(index).toString
        }
      } else if (keepTypes.contains(colName)) {
        if (checkNullInRow(row, index)) {
          myList += null
        } else {
          val field = row.get(index).toString
          // checkDataType throws for a type name it does not list, which fails the job. Values
          // that fail validation become null and later count as empty.
          val conforms = checkDataType(field, keepTypes(colName))
          if (conforms)
            myList += field
          else
            myList += null
        }
      } else {
        if (checkNullInRow(row, index)) {
          myList += null
        } else {
          myList += row.get(index).toString
        }
      }

    }

    myList.toArray
  }

  private def checkNullInRow(r: Row, ind: Int): Boolean = {
    if (r.isNullAt(ind) || r(ind) == null)
      true
    else
      false
  }

  private def checkDataType(field: String, dt: String): Boolean = dt match {
    case "ByteType" => TypeValidator.validateByte(field)
    case "ShortType" => TypeValidator.validateShort(field)
    case "IntegerType" => TypeValidator.validateInteger(field)
    case "LongType" => TypeValidator.validateLong(field)
    case "DoubleType" => TypeValidator.validateDouble(field)
    case "BooleanType" => TypeValidator.validateBoolean(field)
    case "StringType" => true
    case other =>
      logger.debug(s"The specified DataType (to convert) $other is not supported")
      throw new Exception(s"The specified DataType $other is not supported")
  }

  /**
   * There is no default case, so an unlisted name throws MatchError.
   */
  private def strToDataType(str: String): DataType = str match {
    case "NullType" => NullType
    case "ByteType" => ByteType
    case "ShortType" => ShortType
    case "IntegerType" => IntegerType
    case "LongType" => LongType
    case "DoubleType" => DoubleType
    case "TimeStamp" => TimestampType
    case "BooleanType" => BooleanType
    case "StringType" => StringType
  }

}
