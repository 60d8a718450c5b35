/*
 * Assigns semantic types to the columns of a DataFrame and, depending on options, rewrites or
 * reveals them. infer walks the columns in schema order. For each string, short, integer or long
 * column chosen for inference, it builds a SemanticDiscovery, either from a full pass through
 * inferSemanticTypes, which counts the types reported per value against a threshold, or straight
 * from a declared column spec. A SemanticValueConverter built from that discovery then supplies
 * the UDF and the metadata merged by getDiscoveredMetadata and mergeMetadata. With field
 * extraction, per-column values are zipped into one row RDD and a new DataFrame is built;
 * otherwise columns are replaced in place, and a RevealSpec, when given, is applied last to the
 * collected column indexes.
 */
package com.ibm.analytics.ngp.ingest.discovery.semantic

import com.ibm.analytics.ngp.ingest.EnrichOptions
import com.ibm.analytics.ngp.ingest.discovery.ConversionImplicits.DataFrameUtils
import com.ibm.analytics.ngp.ingest.discovery.reveal.RevealSpec
import com.ibm.analytics.ngp.ingest.discovery.semantic.classification.SemanticClassifier
import com.ibm.analytics.ngp.ingest.discovery.{DiscoveryUtils, TypeInferer, ValueType}
import org.apache.spark.sql.expressions.UserDefinedFunction
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Column, DataFrame, Row}
import org.slf4j.{Logger, LoggerFactory}

import scala.collection.mutable.ArrayBuffer

object SemanticTypeInferer extends TypeInferer {

  /**
   * When true, infer and inferSemanticTypes show intermediate DataFrames and print the proportion
   * on the console.
   */
  val debug: Boolean = false

  /**
   * Threshold in percent used when the parameters carry none; infer divides it by 100, so 50
   * becomes 0.5.
   */
  val DEFAULT_THRESHOLD: Int = 50

  private val logger: Logger = LoggerFactory.getLogger(SemanticTypeInferer.getClass)

  /**
   * Returns true if any column's metadata holds a column spec whose type the SemanticClassifier
   * recognises; once one matches, the remaining columns are skipped by the guard below.
   */
  def isSemanticDefined(dfInput: DataFrame): Boolean = {

    val columns: Array[String] = dfInput.columns
    var semanticDefined = false
    for (colIndex <- 0 to columns.length - 1) {
      val colName: String = columns(colIndex)
      val metadata = dfInput.schema(colName).metadata
      if (!semanticDefined) {
        try {
          // getMetadata and getString throw NoSuchElementException when the spec or its type key
          // is absent, so such a column goes to the catch and leaves the flag false; inside this
          // guard the !semanticDefined term is always true.
          val discoveredType = metadata.getMetadata(SemanticInputFormats.COLUMN_SPEC).
            getString(SemanticInputFormats.TYPE)
          semanticDefined = !semanticDefined && metadata.contains(SemanticInputFormats.COLUMN_SPEC) &&
            SemanticClassifier.isType(discoveredType)
        } catch {
          // A column without a spec or type is simply not a match, and the loop moves on.
          case e: NoSuchElementException => {

          }
        }
      }

    }

    logger.info(s"Checked for semantic inferred types: ${semanticDefined}")
    semanticDefined
  }


  /**
   * Columns are handled strictly in schema order because, with extractFields, the zipped value
   * lists and fieldSchema must line up by position. Each column is either kept, replaced via
   * withColumn, or appended to the rebuilt rows.
   */
  def infer(dfInput: DataFrame, parameters: Map[String, Any]): DataFrame = {

    val revealSpec: Option[RevealSpec] = RevealSpec(parameters)
    val inputFormats = SemanticInputFormats(parameters)
    val toBeInferred = parameters.getOrElse(EnrichOptions.COLUMNS, Array[String]()).asInstanceOf[Array[String]]
    // The threshold parameter must be an Integer percentage; it becomes a fraction, e.g. 75 gives
    // 0.75, which a candidate's share of all rows must reach.
    val threshold: Float = parameters.getOrElse(
      DiscoveryUtils.THRESHOLD, DEFAULT_THRESHOLD).asInstanceOf[Integer] / (100.0).toFloat
    val extractFields = parameters.getOrElse(EnrichOptions.EXTRACT_FIELDS, false).asInstanceOf[Boolean]
    // Indexes handed to the final reveal step: columns whose metadata already names a revealed
    // type and columns given a reveal UDF below. An index may be added twice; it is turned into a
    // set at the end.
    val revealed = ArrayBuffer[Int]()
    val rows = dfInput.count
    val columns: Array[String] = dfInput.columns
    if (debug) dfInput.show()
    // The same mutable map instance is passed to every inferSemanticTypes call and every
    // SemanticValueConverter in this run, across all columns.
    var mapTypes: scala.collection.mutable.HashMap[String, (String, Array[String])] = new scala.collection.mutable.HashMap[String, (String, Array[String])]
    var result: DataFrame = dfInput;
    // One List per row with a value for each column handled so far; stays null until the first
    // column is appended and is only turned into rows when extractFields is set.
    var rowValuesRdd: org.apache.spark.rdd.RDD[List[Any]] = null;
    var fieldSchema = scala.collection.mutable.ListBuffer.empty[org.apache.spark.sql.types.StructField]
    for (colIndex <- 0 to columns.length - 1) {

      val colName: String = columns(colIndex)
      val col = dfInput.apply(colName)
      val colType = dfInput.schema(colName).dataType
      val colDF = dfInput.select(col)

      val metadata = dfInput.schema(colName).metadata
      // A column already carrying a revealed type in its metadata is recorded for the final reveal
      // step.
      val revealType = if (metadata != null && metadata.contains(DiscoveryUtils.REVEALED_TYPE)) {
        revealed += colIndex
        metadata.getString(DiscoveryUtils.REVEALED_TYPE)
      }
      else ""

      // True for any Spark type other than string, short, integer or long; such columns are never
      // inferred and are carried over unchanged.
      val inferred = colType match {
        case x if x == StringType || x == ShortType || x == IntegerType || x == LongType => false
        case _ => true
      }
      val dictionary:Set[String]= getDictionary(colName,parameters,revealSpec)
      // A string or integer-like column is inferred when no column list is given or when it is
      // named in the list, and only if its dictionary is empty. For example, with COLUMNS = [a],
      // an IntegerType column b is kept as it is.
      var shouldInfer: Boolean = (
        if (!inferred && !toBeInferred.isEmpty) toBeInferred.contains(colName)
        else !inferred
        )&&dictionary.size==0

      logger.info(s"Semantic inferring for ${colName}: shouldInfer: ${shouldInfer} " +
        s"inferred: ${inferred} " +
        s"toBeInferred: ${toBeInferred} " +
        s"revealed: ${revealed}")

      if (shouldInfer) {
        val columnSpec: Option[SemanticColumnSpec] = inputFormats(colName)
        val discovery = columnSpec match {
          case None => {
            logger.debug(s"Column type not provided for ${colName}, proceeding with regular discovery")
            // No declared spec: the type comes from the data, and the converter is built for
            // whichever type won the count.
            val discovery = inferSemanticTypes(colDF, parameters, rows, threshold,dictionary, mapTypes)
            val valueType = discovery.candidate.valueType
            val formats = discovery.candidate.formats
            discovery.withValueConverter(
              Some(
                SemanticValueConverter(parameters, valueType, mapTypes, formats,dictionary)
              )
            )
          }
          case Some(x) => {
            // When a column spec exists, a data pass happens only if its type is UNKNOWN, a
            // reveal spec is present or fields are extracted (they come from the values).
            // Otherwise the declared type is used without reading the data.
            if (isFullDataPass(columnSpec, revealSpec) || extractFields) {
              logger.debug(s"Column type provided for ${colName}, proceeding with full pass")
              val discovery = inferSemanticTypes(colDF, parameters, rows, threshold,dictionary, mapTypes)
              val formats = discovery.candidate.formats
              discovery.withValueConverter(
                Some(
                  SemanticValueConverter(parameters, x.semanticType, mapTypes, formats,dictionary)
                )
              )
            }
            else {
              logger.debug(s"Column type provided for ${colName}, full pass not required")
              // No data is read: the declared type is taken with proportion 1.0 and no formats,
              // and the counts array holds the no-data-pass marker instead of a count.
              val valueConverter = SemanticValueConverter(parameters, x.semanticType, mapTypes, Array[String](),dictionary)
              SemanticDiscovery(
                Array[String](x.semanticType),
                Array[Long](DiscoveryUtils.__NO_DATA_PASS__),
                new SemanticCandidate(x.semanticType, 1.0),
                colDF,
                Some(valueConverter)
              )
            }
          }
        }
        val candidate = discovery.candidate
        val semanticType = candidate.valueType.toString
        val proportion = candidate.proportion
        // Each branch above sets a converter, so get does not fail here.
        val valueConverter = discovery.valueConverter.get
        val valueType = discovery.candidate.valueType
        val df = discovery.dataFrame
        logger.debug(s"semanticType: ${semanticType} Proportion: ${(proportion * 100).toLong.toString}")

        // With field extraction, the UDF returning any value is the fallback whenever no reveal
        // UDF is chosen; without extraction there is no fallback UDF.
        val anyUdf: Option[UserDefinedFunction] = if (extractFields) Some(SemanticUDF.UDF(valueConverter).toUdf_Any) else None
        var revealed_type: Option[String] = None
        val udf: Option[UserDefinedFunction] = revealSpec match {
          case Some(spec) => {
            // A column whose chosen type covers every row is not revealed; for a STRING type this
            // holds only when the dictionary is empty. E.g. 1000 of 1000 rows of one semantic type
            // selects anyUdf.
            if (1.0 == proportion && (valueType != ValueType.STRING.toString
              || (valueType == ValueType.STRING.toString && dictionary.isEmpty))) anyUdf
            else if (spec.isReveable(colName) && isRevealSupported(semanticType)) {
              revealed += colIndex
              revealed_type=Some(valueType)
              if (spec.revealType == StringType) Some(SemanticUDF.UDF(valueConverter).toUdf_String)
              else Some(SemanticUDF.UDF(valueConverter).toUdf_Struct)
            }
            else anyUdf
          }
          case None => anyUdf

        }
        val udfName=if(udf.isDefined) udf.get.toString() else "None"
        logger.debug(s"semantic type inferring udf=${udfName} extractFields=${extractFields}")

        val column = dfInput(colName)
        // The discovery is marked as revealed only when a reveal UDF was picked above, then given
        // the fractional threshold before its metadata is built.
        val _discovery=finalizeDiscovery(discovery, revealed_type)
          .withThreshold(threshold)

        // In extraction mode each column adds one value per row to rowValuesRdd and one
        // StructField to fieldSchema, in the same order, so the final rows match the schema
        // position by position.
        if (extractFields) {
          if (isRevealSupported(semanticType)) {
            val revealName = if (revealSpec.isDefined) revealSpec.get.toString() else "None"
            logger.debug(s"semantic type inferring isRevealSupported=true revealSpec=${revealName}")
            revealSpec match {
              case Some(reveal) => {

                if (rowValuesRdd == null) {
                  // r(0) is the column's value: a struct built by inferSemanticTypes stays one
                  // nested value.
                  rowValuesRdd = df.rdd.map(r => (List(r(0))))
                }
                else {
                  
                  // RDD.zip needs both sides to have the same number of partitions and elements
                  // per partition; every column RDD here comes from a select or map of dfInput,
                  // with no filtering.
                  rowValuesRdd = rowValuesRdd.zip(df.rdd).map { case (x, y) => x ::: List(y(0)) }

                }
                // With a reveal spec the field takes the discovered column's data type but keeps
                // the input column's original metadata.
                fieldSchema += StructField(colName, df.schema.fields(0).dataType, true,
                  dfInput.schema.apply(colIndex).metadata)

              }
              case None => {

                if (rowValuesRdd == null) {
                  rowValuesRdd = df.rdd.map(r => (List(r(0))))
                }
                else
                  rowValuesRdd = rowValuesRdd.zip(df.rdd).map { case (x, y) => x ::: List(y(0)) }

                // Without a reveal spec the field gets the discovered metadata, plus the
                // classifier's struct type for a recognised semantic type, else StringType.
                val md = getDiscoveredMetadata(parameters, _discovery, columnSpec, colName, result)

                val dt: DataType = if (SemanticClassifier.isType(semanticType)) SemanticClassifier.getStructType(semanticType) else StringType
                fieldSchema += StructField(colName, dt, true, md.get)
              }

            }

          }
          else {
            // The type is short, string or integer, so the original values and type are kept;
            // discovered metadata replaces the original only when its DiscoveredDataTypes name a
            // classifier type.
            logger.info(s"Did not discover a semantic type - adding the original column")
            val rdd=colDF.rdd.map(r => (r(0)))
            if (rowValuesRdd != null) {
              rowValuesRdd = rowValuesRdd.zip(rdd).map { case (x, y) => x ::: List(y) }
            }
            else
              rowValuesRdd = rdd.map(y => List(y))
            val discoveredMeta=getDiscoveredMetadata(parameters, _discovery, columnSpec, colName, result)
            val originalMeta = dfInput.schema.apply(colIndex).metadata

            val meta = mergeWithDiscoverdMetadata(originalMeta, discoveredMeta)
            fieldSchema += StructField(colName, dfInput.schema.apply(colIndex).dataType, true, meta.get)
          }

          if (debug) {
            val schema = StructType(fieldSchema.toList)
            val rowRdd = rowValuesRdd.map(row => Row.fromSeq(row));
            val newdf = result.sqlContext.createDataFrame(rowRdd, schema);
            newdf.printSchema()
            newdf.show()
          }
        }
        else if (isRevealSupported(semanticType)) {
          val revealName = if (revealSpec.isDefined) revealSpec.get.toString() else "None"
          logger.debug(s"semantic type inferring isRevealSupported=true revealSpec=${revealName}")
          result = revealSpec match {
            case Some(spec) => withColumn(parameters, _discovery, columnSpec, result, colName, column, udf)
            case None => withColumn(parameters, _discovery, columnSpec, result, colName, column)
          }
        }

      }
      else {
        // Not inferred: the original values and StructField are carried over so rowValuesRdd and
        // fieldSchema stay aligned with column order.
        logger.info(s"Primitive type already discovered - preserving it")
        val rdd=colDF.rdd.map(r => (r(0)))
        if (rowValuesRdd != null) {
          rowValuesRdd = rowValuesRdd.zip(rdd).map { case (x, y) => x ::: List(y) }
        }
        else
          rowValuesRdd = rdd.map(y => List(y))

        fieldSchema += dfInput.schema.apply(colIndex)
      }

    }

    logger.info(s"Final DataFrame schema: ${fieldSchema.mkString(",")}")
    // Builds the extracted DataFrame in one step; each row List holds exactly one entry per
    // column, matching fieldSchema.
    if (extractFields) {
      val schema = StructType(fieldSchema.toList)
      val rowRdd = rowValuesRdd.map(row => Row.fromSeq(row));
      result = result.sqlContext.createDataFrame(rowRdd, schema);
    }

    val dataset = revealSpec match {
      // The reveal spec receives the de-duplicated indexes of all columns flagged above.
      case Some(spec) => result.reveal(spec.withRevealed(revealed.toSet))
      case None => result
    }
    dataset
  }

  /**
   * Sets the revealed flag only when a revealed type was recorded; the type's value itself is not
   * used.
   */
  private def finalizeDiscovery(discovery: SemanticDiscovery, revealed_type: Option[String]): SemanticDiscovery = {
    revealed_type match {
      case Some(x) => discovery.withRevealed(true)
      case _ => discovery
    }
  }

  /**
   * False only for the short, string and integer type names; long and every semantic type count as
   * revealable.
   */
  private def isRevealSupported(semanticType: String): Boolean = {
    val res =  semanticType != ValueType.SHORT.toString &&
      semanticType != ValueType.STRING.toString &&
      semanticType != ValueType.INTEGER.toString
    res
  }

  /**
   * Fallback type when no semantic type wins, read from the single column's Spark type: ShortType
   * and IntegerType map to their ValueType names, and any other type, LongType included, maps to
   * STRING.
   */
  private def getDefaultSemanticType(dataFrame: DataFrame): String = {

    val dataType = dataFrame.schema.apply(dataFrame.columns(0)).dataType
    dataType match {
      case x if x == ShortType => ValueType.SHORT.toString
      case x if x == IntegerType => ValueType.INTEGER.toString
      case _ => ValueType.STRING.toString
    }

  }

  /**
    * Infer the semantic type of the data contained in `colDF`. The types reported for
    * each value are counted and the most frequent semantic type is chosen as candidate
    * when its proportion reaches `threshold`.
    *
    * @param colDF   Single column dataframe
    * @param parameters inference options
    * @return A SemanticDiscovery instance
    */
  private def inferSemanticTypes(colDF: DataFrame, parameters: Map[String, Any], totalRows: Long,
                         threshold:Float,dictionary: Set[String], mapTypes: scala.collection.mutable.HashMap[String, (String, Array[String])]): SemanticDiscovery = {

    val revealSpec: Option[RevealSpec] = RevealSpec(parameters)
    val extractFields = parameters.getOrElse(EnrichOptions.EXTRACT_FIELDS,false).asInstanceOf[Boolean]

    val semanticTypeRDD: org.apache.spark.rdd.RDD[String] =  {
      // With a dictionary, only values whose stripped form is in it are classified by getType; all
      // other values are reported through getStringType.
      if(dictionary.size>0) {
        // This collected call runs getType on the driver against the driver's mapTypes instance;
        // its result array is discarded, and the RDD expression after it is the block's value.
        colDF.rdd.filter(row => dictionary.contains(SemanticTypes.getStrippedValue(row)))
          .collect().map(SemanticTypes.getType(_, mapTypes))
        colDF.rdd.filter(row => dictionary.contains(SemanticTypes.getStrippedValue(row)))
          .flatMap(SemanticTypes.getType(_,mapTypes)) ++ colDF.rdd.filter(row => !dictionary.contains(SemanticTypes.getStrippedValue(row)))
          .flatMap(SemanticTypes.getStringType(_))
      }
      else {
        // As above, the collected call runs getType on the driver with mapTypes and its result is
        // dropped; the RDD below supplies the reported types.
        colDF.collect().map(SemanticTypes.getType(_, mapTypes))
        // flatMap lets a value report zero or more types, so the counts are per reported type, not
        // per row.
        colDF.rdd.flatMap(SemanticTypes.getType(_,mapTypes))
      }
    }

    // Create a pair RDD where each element is a pair tuple (Type, Int)
    // where Type is a type detected by getType() and Int is the value 1 that
    // will serve to aggregate per Type
    val counts = semanticTypeRDD.map(x => (x, 1))

    // We can now aggregate the counts per type
    val type_counts = counts.reduceByKey(_ + _)

    // Now we sort to collect the most frequent type
    val type_counts_sorted = type_counts.map(elem => (elem._2, elem._1)).sortByKey(false).map(elem => (elem._2, elem._1))

    // Pairs of type and count, most frequent first; the sort fixes no order among equal counts.
    val detected = type_counts_sorted.collect()

    val detectedTypes: Array[String] = detected.map(x => x._1)

    val dataTypeCountArray:Array[Long] = detected.map(x => x._2.toLong)

    logger.info("Semantic type inferring - data type count : "+dataTypeCountArray.mkString(","))

    // STRING and UNKNOWN are ignored, so a semantic type can win even when plain strings are more
    // frequent.
    val semanticTypeDetected = detectedTypes.filter(x => x != ValueType.STRING.toString && x != ValueType.UNKNOWN.toString)
    logger.debug("Semantic type inferring - data type count : "+dataTypeCountArray.mkString(",")+" semanticTypesDetected: "+semanticTypeDetected.mkString(","))
    var newdf=colDF
    // Example with threshold 0.5 and 200 rows: counts STRING 120 and T 80 give T a proportion of
    // 0.4, so the column falls back to its default type with 0.4; T at 110 would give 0.55 and
    // make T the candidate.
    val candidate = if(semanticTypeDetected.length > 0) {
      val idx = detectedTypes.indexOf(semanticTypeDetected(0))
      val max_key = detectedTypes(idx)
      val max = dataTypeCountArray (idx)
      val proportion:Double = (1.0*max/totalRows)
      if(debug )println(s"proportion:${proportion}")
      if(proportion >= threshold)  {
        if(extractFields) {
          if(max_key != ValueType.STRING.toString && max_key != ValueType.UNKNOWN.toString) {

            // With extractFields, the column is rewritten into values of the classifier's struct
            // type for the chosen type; a value of another type becomes null.
            val rdd = colDF.rdd.map(row => Row(SemanticTypes.getRow(row, max_key, mapTypes)))
            newdf = colDF.sqlContext.createDataFrame(rdd,
              StructType(Seq(StructField(colDF.columns(0), SemanticClassifier.getStructType(max_key)))));

          }
        }

        if(max_key == ValueType.UNKNOWN.toString) SemanticCandidate(ValueType.STRING.toString,proportion)
        else SemanticCandidate(max_key,proportion)
      }
      else {
        SemanticCandidate(getDefaultSemanticType(colDF),proportion)
      }
    }
    else {
      // No semantic type was reported at all, so the default type is taken with proportion 1.0.
      SemanticCandidate(getDefaultSemanticType(colDF),1.0)
    }
    // The converter is left empty here; infer attaches one with withValueConverter.
    new SemanticDiscovery(detectedTypes, dataTypeCountArray,candidate,newdf,None)
  }


  /**
   * Overload without a UDF: the column is only re-aliased with the discovered metadata.
   */
  private def withColumn(parameters: Map[String, Any], discovery: SemanticDiscovery, columnSpec:Option[SemanticColumnSpec],
                         dataFrame: DataFrame, colName: String, column: Column): DataFrame = {
    withColumn(parameters,discovery, columnSpec, dataFrame, colName, column,None)
  }

  /**
   * Combines metadata derived from the discovery and the column's current metadata in dataFrame
   * with the converter's own metadata; the converter part is left out when extractFields is set.
   * The discovery's valueConverter must be defined.
   */
  private def getDiscoveredMetadata(parameters: Map[String, Any],discovery: SemanticDiscovery, columnSpec:Option[SemanticColumnSpec],
                                    colName: String, dataFrame: DataFrame):Option[Metadata] = {

    val valueType = discovery.valueConverter.get.valueType

    val discoveredMetadata = SemanticDiscoveryUtils.getDiscoveredMetadata(discovery, dataFrame.schema.apply(colName).metadata)

    val semanticType = discovery.candidate.valueType.toString
    val proportion = discovery.candidate.proportion
    val extractFields = parameters.getOrElse("extractFields",false).asInstanceOf[Boolean]
    val specMetadata = if(extractFields) None else Some(SemanticConversionImplicits.ValueConverterUtils(discovery.valueConverter.get).valueConverter2Metadata())
    mergeMetadata(discoveredMetadata, specMetadata)
  }



  /**
   * Replaces colName in dataFrame at its existing position, either with the column itself or with
   * the UDF applied to it, aliased back to colName and given the merged metadata when there is
   * any.
   */
  private def withColumn(parameters: Map[String, Any], discovery: SemanticDiscovery, columnSpec:Option[SemanticColumnSpec],
                         dataFrame: DataFrame, colName: String, column: Column, udf: Option[UserDefinedFunction]): DataFrame = {

    val metadata = getDiscoveredMetadata(parameters,discovery, columnSpec, colName, dataFrame)
    metadata match {
      case Some(x) => udf match {
        case Some(u) => dataFrame.withColumn(colName, u(column).as(colName, x))
        case None => dataFrame.withColumn(colName, column.as(colName, x))
      }
      case None => udf match {
        case Some(u) => dataFrame.withColumn(colName, u(column).as(colName))
        case None => dataFrame.withColumn(colName, column.as(colName))
      }

    }
  }

  /**
   * Spec entries are added last, so they override column keys on a clash. A null column metadata
   * yields the spec alone, and with no spec the result is the column metadata, or None if that is
   * null.
   */
  private def mergeMetadata(columnMetadata: Metadata, specMetadata: Option[Metadata]): Option[Metadata] = {
    specMetadata match {
      case Some(x) => if(columnMetadata != null)
        Some(new MetadataBuilder()
          .withMetadata(columnMetadata)
          .withMetadata(specMetadata.get)
          .build)
      else(specMetadata)
      case None => if (columnMetadata != null) Some(columnMetadata) else None
    }

  }
  /**
   * Keeps the discovered metadata only if its DiscoveredDataTypes array names at least one
   * classifier type, else falls back to the original column metadata; discoveredMeta must be Some.
   */
  private def mergeWithDiscoverdMetadata(originalMeta: Metadata, discoveredMeta: Option[Metadata]): Option[Metadata] = {
    val foundSemantic = if(discoveredMeta.get.contains("DiscoveredDataTypes")) {

      discoveredMeta.get.getStringArray("DiscoveredDataTypes").filter(x => SemanticClassifier.isType(x)).nonEmpty

    } else false
    foundSemantic match {

      case true => discoveredMeta
      case _ =>
        Some(originalMeta)

    }

  }
  /**
   * True when there is no spec, when the declared type is UNKNOWN, or when a reveal spec exists; a
   * known declared type without reveal skips the data pass.
   */
  private def isFullDataPass(columnSpec: Option[SemanticColumnSpec], reveal: Option[RevealSpec]): Boolean = {

    val unknown = columnSpec match {
      case None => true
      case Some(x) => x.semanticType == ValueType.UNKNOWN.toString
    }
    val needsFormats = columnSpec match {
      case None => true
      case Some(x) => false
    }

    if(unknown || needsFormats || reveal != None)
      true
    else
      false
  }

}
