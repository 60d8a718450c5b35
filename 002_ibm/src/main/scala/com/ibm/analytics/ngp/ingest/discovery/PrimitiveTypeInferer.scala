/*
 * Infers a primitive type for the plain string columns of a DataFrame in a single Spark pass. Each
 * column gets a ColumnTypeCombiner that counts rows, nulls, and how often each ValueType and
 * format appears. RDD.aggregate feeds rows through inferAndIncrementCount and merges the
 * per-partition results with mergeInferredCount. On the driver, each combiner then finalizes a
 * PrimitiveDiscovery and a converter UDF, which withColumn applies with merged metadata. Columns
 * that are already typed only get discovery metadata. When a RevealSpec is present, the column
 * indexes collected during finalization are handed to reveal at the end.
 */
package com.ibm.analytics.ngp.ingest.discovery

import org.apache.spark.sql.{Column, DataFrame, Row}
import org.apache.spark.sql.expressions.UserDefinedFunction
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types._
import org.apache.spark.rdd.RDD
import org.slf4j.LoggerFactory

import scala.collection.mutable.ArrayBuffer
import com.ibm.analytics.ngp.ingest.discovery.ConversionImplicits._
import com.ibm.analytics.ngp.ingest.discovery.DiscoveryUtils._
import com.ibm.analytics.ngp.ingest.discovery.PrimitiveUDF._
import com.ibm.analytics.ngp.ingest.discovery.ValueType.ValueType
import com.ibm.analytics.ngp.ingest.discovery.reveal.RevealSpec
import com.ibm.analytics.ngp.ingest.EnrichOptions

import scala.collection.mutable
import scala.collection.mutable.ListBuffer

object PrimitiveTypeInferer extends TypeInferer {

  private val logger = LoggerFactory.getLogger(getClass)

  /**
   * Selects between two output paths: per-value Scala functions with an RDD rebuild of every row,
   * or UDFs applied through withColumn. As set here (false), infer takes the UDF/withColumn path.
   */
  private val useMapInsteadOfSql = false

  /**
   * Holds the per-column accumulation state that serves as the aggregate zero value. Spark gives
   * each partition its own deserialized copy, and combine merges those copies back together. The
   * constructor decides whether values will be inspected at all and which parameters the
   * TypeDiscoverer receives.
   */
  case class ColumnTypeCombiner(
                                revealSpec: Option[RevealSpec],
                                colName: String,
                                dataType: DataType,
                                complexType: Boolean,
                                inferred: Boolean,
                                shouldInfer: Boolean,
                                columnSpec: Option[ColumnSpec],
                                dictionary: Set[String],
                                parameters: Map[String, Any],
                                threshold: Float
                              ) {
    var rowCount = 0
    var nullCount = 0
    /**
     * Maps each detected ValueType to its occurrence count and the set of format strings the
     * discoverer reported for values of that type.
     */
    val typeMap = mutable.Map[ValueType, (Long, mutable.Set[String])]()
    var td: TypeDiscoverer = null
    var fullPass = true
    var userDefColumnSpec: ColumnSpec = null
    var currParameters = parameters

    // With no spec, inference is free and uses the base parameters. With a spec whose concrete,
    // non-string type still needs a data pass (for example DATE, or any type under a reveal), the
    // spec is kept as the user type and the discoverer gets the base parameters. An UNKNOWN or
    // STRING spec leaves userDefColumnSpec null and feeds the spec's derived parameters to the
    // discoverer. Otherwise no pass happens: td stays null, and updateType returns before it would
    // touch td.
    columnSpec match {
      case None =>
        td = new TypeDiscoverer(parameters)
      case Some(x) =>
        currParameters = x.columnSpec2Params(parameters)
        if (isFullDataPass(columnSpec, revealSpec)) {
          if (x.valueType != ValueType.UNKNOWN && x.valueType != ValueType.STRING) {
            userDefColumnSpec = x
            td = new TypeDiscoverer(parameters)
          } else {
            td = new TypeDiscoverer(currParameters)
          }
        } else {
          fullPass = false
          userDefColumnSpec = x
        }
    }

    // Following variables are not part of internal state that the combiner merges and updates
    var udf: Option[UserDefinedFunction] = None
    /**
     * Only assigned on the map path; applied to each cell when rows are rebuilt.
     */
    var func: Option[(String) => Any] = None
    /**
     * Set by finalizeDiscovery and read by infer afterwards, so finalizeDiscovery must run before
     * any metadata or withColumn step.
     */
    var _discovery: PrimitiveDiscovery = null
    /**
     * Filled by the metadataOn* methods and used as the StructField metadata when the map path
     * rebuilds the schema.
     */
    var colMetadata: Metadata = null
    var finalDataType: DataType = null

    /**
     * Map-path version of onInferredElsewhere that takes the non-null count from this combiner
     * instead of running another Spark count. Example: rows 10 with nullCount 3 gives types
     * [UNKNOWN, x] and counts [3, 7]. With no nulls the result is [x] with count 1. The type is
     * looked up by capitalized Spark type name, so "integer" becomes "Integer"; complex columns
     * and names ValueType does not know produce no metadata.
     */
    def metadataOnInferredElsewhere( df: DataFrame, rows: Long,
                                     dataType: DataType, colName: String, complexType: Boolean): Unit = {

      ValueType.find(dataType.typeName.capitalize) match {
        case Some(x) if !complexType =>
          val nonNullCount = rowCount - nullCount
          val (types, counts) = if (nonNullCount != rows) {
            (Array[ValueType](ValueType.UNKNOWN, x), Array[Long](rows - nonNullCount, nonNullCount))
          } else {
            (Array[ValueType](x), Array[Long](1))
          }
          val discovery = PrimitiveDiscovery(types, counts,
            PrimitiveCandidate(x, 1.0d), None)
          colMetadata = getDiscoveredMetadata(discovery, df.schema(colName).metadata)
        case _ => // nothing to discover
      }
    }
     // Merges the discovery metadata with the converter's metadata, with the converter's keys
     // winning, and stores the result in colMetadata. It calls get on the discovery's
     // valueConverter, which discover always sets.
     def metadataOnInferredColumn(
                              parameters: Map[String, Any],
                              discovery: PrimitiveDiscovery,
                              columnSpec: Option[ColumnSpec],
                              dataFrame: DataFrame,
                              colName: String,
                              column: Column,
                              udf: Option[UserDefinedFunction]): Unit = {
      val discoveredMetadata = getDiscoveredMetadata(discovery, dataFrame.schema(colName).metadata)
      val specMetadata = Some(discovery.valueConverter.get.valueConverter2Metadata(false))
      val metadata = PrimitiveTypeInferer.mergeMetadata(discoveredMetadata, specMetadata)
      if (metadata.isDefined)
        colMetadata = metadata.get
    }

    /**
     * Must be called once per column on the driver after aggregation. It builds the discovery,
     * sets finalDataType, and picks the converter. With extractFields the output type becomes the
     * converter's type and an any-typed converter is used. Otherwise the column keeps its type and
     * gets no converter, unless the reveal branch chooses one. The reveal branch records colIndex
     * in the shared revealed buffer that infer passes to reveal.
     */
    def finalizeDiscovery(revealed: ArrayBuffer[Int], colIndex: Int): Unit = {
      var discovery = discover()
      val valueConverter = discovery.valueConverter.get
      val proportion = discovery.candidate.proportion
      val valueType = discovery.candidate.valueType
      var revealed_type: Option[ValueType] = None

      val extractFields = parameters.getOrElse("extractFields", false).asInstanceOf[Boolean]

      // Generic any based checks
      if(extractFields)
        finalDataType = ValueType.toDataType(valueConverter.valueType)
      else
        finalDataType = dataType

      val anyUdf = if(extractFields)
        Some(UDF(valueConverter).toUdf_Any())
      else
        None

      val anyFunc = if(extractFields)
        Some(UDF(valueConverter).toFunc_Any())
      else
        None

      // Both branches apply the same decision; they differ only in producing a plain function or a
      // Spark UDF.
      if(useMapInsteadOfSql) {
        func = revealSpec match {
          case Some(spec) =>
            if (1.0d == proportion && // 100% data conforming to type (inferred or otherwise specified)
              (valueType != ValueType.STRING || dictionary.isEmpty)) // not string, or string without dictionary
            // Type is determined in all cases, *except* for string with dictionary (possible cat)
              anyFunc // no need to check for reveal as string
            else if (spec.isReveable(colName)) {
              // possible cat string
              revealed += colIndex
              revealed_type = Some(valueType)
              spec.revealType match {
                case StringType =>
                  Some(UDF(valueConverter).toFunc_String)
                case _ =>
                  Some(UDF(valueConverter).toFunc_Struct)
              }
            }
            else
              anyFunc
          case _ =>
            anyFunc
        }
      }
      else {
        // A revealable column is skipped only when every value matched the type (proportion
        // exactly 1.0) and the column is not a string with a dictionary. For example, proportion
        // 0.8 on a revealable column adds the column to revealed and uses a String or Struct
        // converter, depending on spec.revealType.
        udf = revealSpec match {
          case Some(spec) => {
            if (1.0d == proportion && // 100% data conforming to type (inferred or otherwise specified)
              (valueType != ValueType.STRING || dictionary.isEmpty)) // not string, or string without dictionary
              anyUdf // no need to check for reveal as string
            else if (spec.isReveable(colName)) {
              // possible cat string
              revealed += colIndex
              revealed_type = Some(valueType)
              spec.revealType match {
                case StringType =>
                  Some(UDF(valueConverter).toUdf_String())
                case _ =>
                  Some(UDF(valueConverter).toUdf_Struct())
              }
            }
            else
              anyUdf
          }
          case None =>
            anyUdf
        }
      }

      // The threshold is always attached; the revealed flag is set only when the reveal branch was
      // taken.
      discovery =
        if (revealed_type.isDefined) {
          discovery
            .withRevealed(true)
            .withThreshold(threshold)
        } else {
          discovery
            .withThreshold(threshold)
        }

      _discovery = discovery

    }

    /**
     * Builds the PrimitiveDiscovery from the counts. STRING and UNKNOWN count as not known. The
     * candidate is the highest known type in ValueType's ordering, with proportion equal to the
     * known count divided by all rows, nulls included. Example: 10 rows with 7 of one known type,
     * 1 of another and 2 UNKNOWN give proportion 0.8 for the higher-ordered type. With threshold
     * 0.5 that candidate stays; below the threshold STRING is chosen with proportion 1 - 0.8. With
     * zero rows the ratio is 0/0, which is NaN, so the comparison fails and STRING is chosen.
     */
    def discover(): PrimitiveDiscovery = {

      if (fullPass) {
        val total = rowCount
        val (unknownMapOfCounts, knownMapOfCounts) = typeMap.partition(x => x._1 == ValueType.STRING || x._1 == ValueType.UNKNOWN)
        val unknownTypeCount = unknownMapOfCounts.foldLeft(0l)((x, y) => x + y._2._1)
        val knownTypeCount = knownMapOfCounts.foldLeft(0l)((x, y) => x + y._2._1)
        val candidateType = if (knownMapOfCounts.isEmpty) ValueType.STRING else knownMapOfCounts.keys.max
        val candidate: PrimitiveCandidate = PrimitiveCandidate(candidateType, 1.0d * knownTypeCount / total)
        var discovery = {
          val (types, counts) = typeMap.toList.map(x => (x._1, x._2._1)).unzip
          PrimitiveDiscovery(types.toArray, counts.toArray, candidate, None)
        }

        if (userDefColumnSpec == null) {

          // No user provided information
          if (candidate.proportion >= threshold) {
            // Only date and timestamp candidates carry formats, namely the ones collected for that
            // type during the pass.
            val formats = {
              if (candidate.valueType == ValueType.DATE || candidate.valueType == ValueType.TIMESTAMP)
              // formats of a candidate datetime are a subset of all the encountered formats by the typeDiscoverer
                typeMap(candidate.valueType)._2.toArray
              else
                Array.empty[String]
            }
            discovery = discovery.withCandidate(candidate.withFormats(formats))
          }
          else {
            // Default to STRING
            val proportion = 1.0d - candidate.proportion
            discovery = discovery.withCandidate(PrimitiveCandidate(ValueType.STRING, proportion, Array.empty[String]))
          }
          discovery.withValueConverter(Some(ValueConverter(currParameters, discovery.candidate.valueType, discovery.candidate.formats, dictionary)))
        }
        else {
          // user defined columnSpec, either supplied by user as input or revealed earlier
          val formats = {
            if (typeMap contains userDefColumnSpec.valueType)
              typeMap(userDefColumnSpec.valueType)._2.toArray
            else
              Array.empty[String]
          }
          val proportion = if (userDefColumnSpec.valueType == candidate.valueType) candidate.proportion else 0.0d
          discovery = discovery.withCandidate(PrimitiveCandidate(userDefColumnSpec.valueType, proportion, formats))
          val valueConverter = ValueConverter(
            currParameters,
            userDefColumnSpec.valueType,
            discovery.candidate.formats ++ userDefColumnSpec.formats,
            dictionary
          )
          discovery.withValueConverter(Some(valueConverter))
        }
      } else {
        // Without a data pass, the counts and proportion carry the DiscoveryUtils no-data-pass
        // marker, and the converter is built purely from the spec.
        val valueConverter = ValueConverter(currParameters, userDefColumnSpec.valueType, userDefColumnSpec.formats, dictionary)
        PrimitiveDiscovery(Array(userDefColumnSpec.valueType), Array[Long](DiscoveryUtils.__NO_DATA_PASS__),
          PrimitiveCandidate(userDefColumnSpec.valueType,DiscoveryUtils.__NO_DATA_PASS__, userDefColumnSpec.formats), Some(valueConverter))
      }
    }

    /**
     * Called once per cell by inferAndIncrementCount. Every call counts a row, and null cells are
     * also counted as nulls. Type detection runs only for columns being inferred with a full pass.
     * Empty strings are recorded as UNKNOWN but are not counted as nulls.
     */
    def updateType(value: Any): Any = {

      rowCount += 1

      if (value == null)
        nullCount += 1

      if (!shouldInfer || !fullPass)
        return

      val inferredType = {
        if (value != null && !value.toString.isEmpty) {
          val valueType = td.discoverType(value.toString, ValueType.UNKNOWN)
          val formats = td.getDiscoveredPatterns(valueType) map (_.format)
          (valueType, formats)
        }
        else (ValueType.UNKNOWN, Array.empty[String])
      }

      // Adds one to the type's count and unions in the formats seen for this value, creating the
      // entry when the type is new.
      if (typeMap contains inferredType._1) {

        val keyVal = typeMap(inferredType._1)
        typeMap += (inferredType._1 -> (keyVal._1 + 1L, keyVal._2 ++ inferredType._2.toSet))
      }
      else {
        typeMap += (inferredType._1 -> (1L, mutable.Set[String]() ++ inferredType._2.toSet))
      }
    }

    /**
     * Merges another partition's combiner into this one. Row and null counts are always summed, so
     * typed columns keep correct totals for their metadata. Type counts add per key and format
     * sets are unioned.
     */
    def combine(columnTypeCombiner: ColumnTypeCombiner): Unit = {
      val start = System.currentTimeMillis()

      rowCount += columnTypeCombiner.rowCount
      nullCount += columnTypeCombiner.nullCount

      if (! shouldInfer)
        return

      for ((t, _) <- columnTypeCombiner.typeMap) {

        if (typeMap contains t) {

          val keyVal1 = typeMap(t)
          val keyVal2 = columnTypeCombiner.typeMap(t)
          typeMap +=
            (t -> (keyVal1._1 + keyVal2._1, keyVal1._2 ++ keyVal2._2))
        }
        else {
          typeMap += (t -> columnTypeCombiner.typeMap(t))
        }

      }

    }

  }

  /**
   * seqOp of the aggregate; it relies on the combiner array being index-aligned with the row's
   * fields. It mutates the combiners in place and returns the same array.
   */
  def inferAndIncrementCount(
                              combiners: Array[ColumnTypeCombiner],
                              row: Row): Array[ColumnTypeCombiner] = {

    for(i <- 0 until row.length) {
      combiners(i).updateType(row.get(i))
    }
    combiners
  }

  /**
   * combOp of the aggregate; it folds arr2 into arr1 position by position and returns arr1.
   */
  def mergeInferredCount(
                          arr1: Array[ColumnTypeCombiner],
                          arr2: Array[ColumnTypeCombiner] ): Array[ColumnTypeCombiner] = {
    for(i <- 0 until arr1.length) {
      arr1(i).combine(arr2(i))
    }
    arr1
  }

  /**
   * Builds the combiners, aggregates all rows once, then finalizes and rewrites each column in
   * index order, and finally applies reveal when a RevealSpec exists.
   */
  def infer(
             original: DataFrame,
             parameters: Map[String, Any] = Map[String, Any]()): DataFrame = {

    val revealSpec = RevealSpec(parameters)

    // Column specs come from the parameters merged with those found in the DataFrame's own
    // metadata.
    val inputFormats: InputFormats = InputFormats(parameters).merge(InputFormats(original))
    // The threshold is a whole percentage, default 50, turned into a fraction such as 0.5. The
    // value must be an Integer for the cast to succeed.
    val threshold: Float = parameters.getOrElse(DiscoveryUtils.THRESHOLD, 50).asInstanceOf[Integer].toFloat / 100
    val toBeInferred = parameters.getOrElse(
      EnrichOptions.COLUMNS, Array.empty[String]).asInstanceOf[Array[String]]

    val columns = original.columns
    var result = original

    var revealed = ArrayBuffer.empty[Int]

    val extractFields = parameters.getOrElse("extractFields", false).asInstanceOf[Boolean]

    // Create a combiner per column
    val combiners = ListBuffer.empty[ColumnTypeCombiner]
      for (colIndex <- 0 until columns.length) {
      val colName = columns(colIndex)
      val dataType: DataType = original.schema(colName).dataType
      val complexType: Boolean = isComplexType(original.schema(colName).metadata)
      // A column counts as already typed if it is not a string or is marked complex. Only plain
      // string columns are inferred, and if a column list is given, only those named in it.
      // Example: with COLUMNS = [a], string column a is inferred, string column b is left alone,
      // and an int column is handled by onInferredElsewhere.
      val inferred: Boolean = dataType != StringType || complexType
      val shouldInfer = if (!inferred && toBeInferred.nonEmpty) toBeInferred.contains(colName) else !inferred
      val columnSpec: Option[ColumnSpec] = inputFormats(colName)
      val dictionary =
        getDictionary(colName, parameters, revealSpec)
      combiners += ColumnTypeCombiner(
        revealSpec,
        colName,
        dataType,
        complexType,
        inferred,
        shouldInfer,
        columnSpec,
        dictionary,
        parameters,
        threshold
      )
    }

    // One job over all rows; the per-column counts feed every later decision.
    val combinersResult = original.rdd.aggregate(combiners.toArray)(inferAndIncrementCount, mergeInferredCount)

    for(i <- 0 until combinersResult.length) {
      combinersResult(i).finalizeDiscovery(revealed, i)

      if(useMapInsteadOfSql) {
        if (combinersResult(i).inferred) {
          combinersResult(i).metadataOnInferredElsewhere(
            result,
            combinersResult(i).rowCount,
            combinersResult(i).dataType,
            combinersResult(i).colName,
            combinersResult(i).complexType
          )
        } else if (combinersResult(i).shouldInfer) {
          val column = original(columns(i))
          combinersResult(i).metadataOnInferredColumn(
            parameters,
            combinersResult(i)._discovery,
            combinersResult(i).columnSpec,
            result,
            combinersResult(i).colName,
            column,
            combinersResult(i).udf
          )
        }
      } else {
        if (combinersResult(i).inferred) {
          // Adds metadata to typed columns; each such column costs one extra count job.
          result = onInferredElsewhere(
            result,
            combinersResult(i).rowCount,
            combinersResult(i).dataType,
            combinersResult(i).colName,
            combinersResult(i).complexType
          )
        } else if (combinersResult(i).shouldInfer) {
          val column = original(columns(i))
          // Replaces the string column with its converted form, or with a null literal when no
          // value was recognized.
          result = withColumn(
            parameters,
            combinersResult(i)._discovery,
            combinersResult(i).columnSpec,
            result,
            combinersResult(i).colName,
            column,
            combinersResult(i).udf
          )
        }
      }
    }

    // Rebuilds the rows and a schema from each combiner's finalDataType and colMetadata; it only
    // converts values when extractFields is set.
    if(useMapInsteadOfSql) {
      result = result.sqlContext.createDataFrame(
        if(extractFields) {
          result.rdd.map(row => {
            Row(
              (for( i <- 0 until row.size)
                yield combinersResult(i).func match {
                  case Some(f) => f(row(i).asInstanceOf[String])
                  case None => row(i).asInstanceOf[String]
                }): _*
          )})
        } else result.rdd,
        new StructType(
          (for( i <- 0 until combinersResult.size)
            yield StructField(columns(i), combinersResult(i).finalDataType, true, combinersResult(i).colMetadata)).toArray
        )
      )
    }

    revealSpec match {
      case Some(spec) =>
        // Reveals only the column indexes collected by finalizeDiscovery.
        result.reveal(spec.withRevealed(revealed.toSet))
      case None => result
    }
  }

  /**
   * Runs a filtered count to find the non-null values, quoting the column name in backticks so
   * names with spaces or dots work. It then re-aliases the column with the new metadata; values
   * are left unchanged.
   */
  def onInferredElsewhere(
                           df: DataFrame,
                           rows: Long,
                           dataType: DataType,
                           colName: String,
                           complexType: Boolean): DataFrame = {
    ValueType.find(dataType.typeName.capitalize) match {
      case Some(x) if !complexType =>
        val nonNullCount = df.select(colName).filter(s"`$colName` IS NOT NULL").count()
        val (types, counts) = if (nonNullCount != rows) {
          (Array[ValueType](ValueType.UNKNOWN, x), Array[Long](rows - nonNullCount, nonNullCount))
        } else {
          (Array[ValueType](x), Array[Long](1))
        }
        val discovery = PrimitiveDiscovery(types, counts,
          PrimitiveCandidate(x, 1.0d), None)
        val colMetadata = getDiscoveredMetadata(discovery, df.schema(colName).metadata)
        df.withColumn(colName, df.col(colName).as(colName, colMetadata))
      case _ => df // nothing to discover
    }
  }

  /**
   * Sets the revealed flag only; unlike the combiner's version it does not attach a threshold.
   */
  def finalizeDiscovery(
                   discovery: PrimitiveDiscovery,
                   revealed_type: Option[ValueType]
                 ): PrimitiveDiscovery = {
    if (revealed_type.isDefined)
      discovery
        .withRevealed(true)
    else
      discovery
  }

  /**
   * Calculates counts of types and returns [[PrimitiveDiscovery]] instance.
   * @param valueTypeRDD `RDD[(ValueType, Array[String])]`
   * @param rows
   * @return [[PrimitiveDiscovery]]
   */
  private def getDiscoveredTypes(
                                  valueTypeRDD: RDD[(ValueType, Array[String])],
                                  rows: Long): PrimitiveDiscovery = {
    // Counts occurrences per ValueType with reduceByKey, then collects the small per-type map to
    // the driver. The proportion divides known counts by the supplied row total.
    val countsRDD = valueTypeRDD.map(x => (x._1, 1L)).reduceByKey(_ + _)
    val mapOfCounts = countsRDD.collectAsMap()
    // Partition into unknown and non-unknown types (string matches everything, so it counts as unknown)
    val (unknownMapOfCounts, knownMapOfCounts) =
      mapOfCounts.partition(x => x._1 == ValueType.STRING || x._1 == ValueType.UNKNOWN)
    val unknownTypeCount = unknownMapOfCounts.foldLeft(0l)((x, y) => x + y._2)
    val knownTypeCount = knownMapOfCounts.foldLeft(0l)((x, y) => x + y._2)
    val candidateType = if (knownMapOfCounts.isEmpty) ValueType.STRING else knownMapOfCounts.keys.max
    val candidate: PrimitiveCandidate = PrimitiveCandidate(candidateType, 1.0d * knownTypeCount / rows)
    val (types, counts) = mapOfCounts.toList.unzip
    PrimitiveDiscovery(types.toArray, counts.toArray, candidate, None)
  }

  /**
   * Infers and returns the primitive type of the given column data in `colDF`.
   * If the proportion of the non-null type is >= threshold, selects the non-null type
   * as the candidate type. Otherwise, chooses string type as the candidate type
   * @param colDF `org.apache.spark.sql.DataFrame`
   * @param parameters
   * @param rows
   * @param threshold
   * @return [[PrimitiveDiscovery]]
   */
  private def inferPrimitiveType(
                                  colDF: DataFrame,
                                  parameters: Map[String, Any],
                                  rows: Long,
                                  threshold: Float): PrimitiveDiscovery = {
    // Classifies the first field of each row. If the known share meets the threshold, the
    // candidate is kept, with formats only for date and timestamp; otherwise STRING is chosen with
    // the complementary proportion.
    val td = new TypeDiscoverer(parameters)
    val valueTypeRDD: RDD[(ValueType, Array[String])] = colDF.rdd.flatMap { row => getPrimitiveType(row, td) }
    val discovery = getDiscoveredTypes(valueTypeRDD, rows)
    val candidate = discovery.candidate

    if (candidate.proportion >= threshold) {
      val (valueType, formats) =
        if (candidate.valueType == ValueType.DATE || candidate.valueType == ValueType.TIMESTAMP) {
          (candidate.valueType, collectFormats(candidate.valueType, valueTypeRDD))
        }
        else {
          (candidate.valueType, Array[String]())
        }
      discovery.withCandidate(candidate.withFormats(formats))
    }
    else {
      // Default to STRING
      val proportion = 1.0d - candidate.proportion
      discovery.withCandidate(PrimitiveCandidate(ValueType.STRING, proportion, Array.empty[String]))
    }
  }

  /**
   * Infers and returns the primitive type of the given column data in `colDF`.
   * @param colDF `org.apache.spark.sql.DataFrame`
   * @param valueType
   * @param rows
   * @param parameters
   * @return [[PrimitiveDiscovery]]
   */
  private def inferPrimitiveType(
                                  colDF: DataFrame,
                                  valueType: ValueType,
                                  rows: Long,
                                  parameters: Map[String, Any]): PrimitiveDiscovery = {
    // Forces the given type. The proportion is the discovered one when the types agree and 0
    // otherwise, and the formats are whatever was recorded for the forced type.
    val td = new TypeDiscoverer(parameters)
    val valueTypeRDD: RDD[(ValueType, Array[String])] = colDF.rdd.flatMap { row => getPrimitiveType(row, td) }
    val formats: Array[String] = collectFormats(valueType, valueTypeRDD)
    val discovery = getDiscoveredTypes(valueTypeRDD, rows)
    val candidate = discovery.candidate
    val proportion = {
      if (valueType == candidate.valueType) candidate.proportion
      else 0.0d
    }
    discovery.withCandidate(PrimitiveCandidate(valueType, proportion, formats))
  }

  /**
   * Given a `RDD` that contains cell value -> [[ValueType]] combination, return
   * distinct formats for the given `valueType`
   * @param valueType [[ValueType]]
   * @param rdd `org.apache.spark.rdd.RDD[ ( [[ValueType]], `Array[String]` ) ]`
   * @return `Array[String]` of distinct formats for the given `valueType`
   */
  private def collectFormats(
                              valueType: ValueType,
                              rdd: RDD[(ValueType, Array[String])]): Array[String] =
    // Returns the formats recorded for the given type with duplicates removed.
    rdd.filter(_._1 == valueType).values.flatMap(x => x).distinct.collect

  /**
   * Looks only at the row's first field. The result always holds exactly one pair, so flatMap
   * yields one entry per row, with null or empty values mapped to UNKNOWN.
   */
  private def getPrimitiveType(row: Row, td: TypeDiscoverer): Array[(ValueType, Array[String])] = {
    val value: Any = row.get(0)
    if (value != null && !value.toString.isEmpty) {
      val valueType = td.discoverType(value.toString, ValueType.UNKNOWN)
      val formats = td.getDiscoveredPatterns(valueType) map (_.format)

      Array((valueType, formats))
    }
    else Array((ValueType.UNKNOWN, Array.empty[String]))
  }

  private def withColumn(
                          parameters: Map[String, Any],
                          discovery: PrimitiveDiscovery,
                          columnSpec: Option[ColumnSpec],
                          dataFrame: DataFrame,
                          colName: String,
                          column: Column,
                          udf: Option[UserDefinedFunction]): DataFrame = {
    val valueType = discovery.valueConverter.get.valueType
    // A column in which only UNKNOWN was seen (all null or empty) becomes a typed null literal
    // rather than a converter call.
    val onlyNull = discovery.dataTypes.size == 1 && discovery.dataTypes(0) == ValueType.UNKNOWN
    val discoveredMetadata = getDiscoveredMetadata(discovery,dataFrame.schema(colName).metadata)
    val specMetadata = Some(discovery.valueConverter.get.valueConverter2Metadata(onlyNull))
    val metadata = mergeMetadata(discoveredMetadata, specMetadata)
    // Any metadata is attached by aliasing the new column under the same name. Without a UDF the
    // column is only re-aliased.
    metadata match {
      case Some(x) =>
        udf match {
          case Some(u) =>
            if (onlyNull)
              dataFrame.withColumn(colName, lit(null).as(colName, x))
            else {
              dataFrame.withColumn(colName, u(column).as(colName, x))
            }
          case None =>
            dataFrame.withColumn(colName, column.as(colName, x))
        }
      case None =>
        udf match {
          case Some(u) =>
            if (onlyNull)
              dataFrame.withColumn(colName, lit(null).as(colName))
            else
              dataFrame.withColumn(colName, u(column).as(colName))
          case None =>
            dataFrame.withColumn(colName, column.as(colName))
        }
    }
  }

  /**
   * Combines the two in order, so keys in the spec metadata override the same keys from the column
   * metadata. A null column metadata yields the spec alone, or None when both are absent.
   */
  def mergeMetadata(columnMetadata: Metadata, specMetadata: Option[Metadata]): Option[Metadata] = {
    specMetadata match {
      case Some(x) =>
        if (columnMetadata == null)
          specMetadata
        else {
          val metaDataBuilder = new MetadataBuilder()
          metaDataBuilder.withMetadata(columnMetadata)
          metaDataBuilder.withMetadata(x)
          Some(metaDataBuilder.build)
        }
      case None =>
        if (columnMetadata == null)
          None
        else
          Some(columnMetadata)
    }
  }

  /**
   * A column is complex when its COLUMN_SPEC metadata names a type that ValueType does not
   * recognize; columns without that entry are not complex.
   */
  private def isComplexType(m: Metadata): Boolean = {
    if (m.contains(InputFormats.COLUMN_SPEC)) {
      val string = m.getMetadata(InputFormats.COLUMN_SPEC).getString((InputFormats.TYPE))
      ValueType.find(string).isEmpty
    } else {
      false
    }
  }

  /**
   * A data pass is skipped only when a spec names a known type other than DATE or TIMESTAMP and no
   * reveal is requested. Example: an INTEGER spec without reveal returns false, while a DATE spec
   * returns true because its formats must be collected.
   */
  def isFullDataPass(columnSpec: Option[ColumnSpec], reveal: Option[RevealSpec]): Boolean = {
    val unknown = columnSpec match {
      case None => true
      case Some(x) => x.valueType == ValueType.UNKNOWN
    }
    val needsFormats = columnSpec match {
      case None => true
      case Some(x) => (x.valueType == ValueType.DATE || x.valueType == ValueType.TIMESTAMP)
    }
    if (unknown || needsFormats || reveal != None) true
    else false
  }
}
