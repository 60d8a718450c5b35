package com.ibm.analytics.ngp.ingest.profile.descriptives

import org.apache.spark.sql.types._
import org.apache.spark.sql.DataFrame
import org.slf4j.{ Logger, LoggerFactory }
import scala.collection.JavaConverters._
import scala.util.{ Try, Success, Failure }

import com.ibm.analytics.ngp.ingest.{ EnrichOptions, ErrorCodes }
import com.ibm.analytics.ngp.ingest.discovery.semantic.SemanticTypeInferer
import com.ibm.analytics.ngp.ingest.discovery.utils.DataTypeUtils
import com.ibm.analytics.ngp.ingest.discovery.ConversionImplicits._
import com.ibm.analytics.ngp.ingest.profile.{ ProfileUtils, Profiler }
import com.ibm.spss.ml.datapreparation.Descriptives
import com.ibm.spss.ml.datapreparation.DescriptivesModel
import com.ibm.spss.ml.common.Container
import javax.xml.stream.XMLInputFactory
import java.io.{ StringWriter, PrintWriter, StringReader }
import com.spss.datamodel.DataModel
import com.spss.datamodel.dataSummaries.FieldSummary
import com.spss.datamodel.dataSummaries.Category

/**
 * Runs the SPSS Descriptives estimator over the chosen columns and writes each column's summary
 * into that column's metadata. Column values, names and order are left as they were.
 */
private[descriptives] class DescriptivesProfiler extends Profiler {

  private val logger: Logger = LoggerFactory.getLogger(this.getClass)


  override def profile(df: DataFrame, options: Map[String, Any]): DataFrame = {

    // If Semantic Types infer has not be executed and
    // the user does not want to overrride existing types
    // then primive types are inferred first.
    val inferSemanticTypes = options.getOrElse(EnrichOptions.SEMANTIC_TYPES, false).asInstanceOf[Boolean]
    // A semantic pass is requested when semantic types already exist or the caller asked for one.
    // Otherwise only primitive types are requested. The caller's other options are kept, and the
    // added key overrides any value the caller gave it.
    val _options = if (SemanticTypeInferer.isSemanticDefined(df) || inferSemanticTypes) {
      options.toMap + (EnrichOptions.SEMANTIC_TYPES -> true)
    } else {
      options.toMap + (EnrichOptions.PRIMITIVE_TYPES -> true)
    }

    // The flag is read from the caller's options, not from the adjusted copy.
    val useInferredType = options.getOrElse(EnrichOptions.USE_INFERRED_TYPE, false).asInstanceOf[Boolean]
    logger.info(s"Init profiling - only for inferred types -> $useInferredType")
    if (useInferredType) calculateForInferredTypes(df, _options) else calculate(df, _options)
  }

  /**
   * @param d Descriptives estimator
   * @param df
   * @return Try wrapped DescriptivesModel
   */
  def process(d: Descriptives, df: DataFrame): Try[DescriptivesModel] = Try(d.fit(df))

  /**
   * @param df
   * @param options
   * @return DataFrame
   */
  private def calculate(df: DataFrame, options: Map[String, Any]): DataFrame = {
    import DescriptivesProfiler._
    logger.info(s"Profiling options - ${options.mkString(",")}")
    val columns = df.columns
    // The option must hold an Array[String]. A Seq or List here fails the cast with a
    // ClassCastException.
    val desiredColumns = options.getOrElse(EnrichOptions.COLUMNS, Array.empty[String]).asInstanceOf[Array[String]]
    // An empty column list means every column of df is profiled.
    val profilableColumns: Array[String] = if (desiredColumns.isEmpty) columns else desiredColumns
    var result = df // initialize result with input DataFrame

    val descriptives = Descriptives()
      .setInputFieldList(profilableColumns)
      .setCalcStrDistSummary(true)
      .setCustomPctlAcc("none")
      .setCalcTargetInputPairs(false)
      .setCalcCustomPctl(false)
      .setOutlierHandlingMethod("markOut")
      .setCalcDateDuration(false)
      .setUseEqualFreqBinning(false)
      .setCalcAllPctl(true)
      .setMeasureHandling("none")
      .setUseSupervisedMerging(false)
      .setOutlierDetectionMethod("none")
      .setCalcTimeDuration(false)
      .setNumericDistSummaryMethod("exact")
      .setStorageTypeHandling("none")
      .setDataInterestingness(false)
      .setZeroInflationHandling(false)
      .setUseFeatureSelection("none")
      .setZeroInflationDetection(false)
      .setUseMissingValueHandling(false)
      .setFieldRoleHandling("none")
      .setCalcSummaryStats(true)
      .setIdentifyExtremeOutliers(false)

    logger.info("Normalizing all columns")
    // The fit runs on the normalized frame, but the type used to route each field is read from the
    // original schema below.
    val normalized = df.normalize()
    val dataTypes = profilableColumns.map { column =>
      val dataType = df.schema(column).dataType
      // Struct columns are routed to the categorical profile, as if they were strings.
      val profileType = if (DataTypeUtils.isStruct(dataType)) StringType else dataType
      column -> profileType
    }.toMap

    logger.info("Starting descriptives pipeline")
    process(descriptives, normalized) match {
      case Success(model) => {
        logger.info("Profiling success, populating metadata")
        model.manager.importContainers(descriptives.uid) match {
          case Some(containers) => {
            logger.debug(s"SPSS Container count ${containers.size}")
            // Containers without a StatXML entry are skipped. If several containers describe the
            // same field, the later one's metadata replaces the earlier one's.
            for (container <- containers if hasStatXml(container)) {
              // retrieve the Descriptives data model
              val content = container.containerEntry(STAT_XML).get.stringContent
              val datamodel = new DataModel
              val inputFactory = XMLInputFactory.newInstance
              // external entities are not resolved
              inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, java.lang.Boolean.FALSE)
              val xmlReader = inputFactory.createXMLStreamReader(new StringReader(content))
              datamodel.read(xmlReader)

              // populate result using derived spss datamodel
              val fieldSummaries = datamodel.getDataSummaries.getFieldSummaries.asScala
              logger.debug(s"SPSS field summary count ${fieldSummaries.size}")
              for (fieldSummary <- fieldSummaries) {
                // Every field name in the SPSS summary must be one of profilableColumns. An
                // unknown name throws NoSuchElementException.
                val dataType = dataTypes(fieldSummary.getFieldName)
                if (DataTypeUtils.isNumeric(dataType)) {
                  result = profileNumeric(result, options, fieldSummary)
                } else if (DataTypeUtils.isDateTime(dataType)) {
                  result = profileDateTime(result, options, fieldSummary)
                } else if (!DataTypeUtils.isArray(dataType) && !DataTypeUtils.isMap(dataType)) {
                  result = profileCategorical(result, options, fieldSummary)
                }
              }
            }
          }
          case _ =>
        }
      }
      // A failed fit is only logged and not rethrown, so the caller gets the input DataFrame back
      // unchanged.
      case Failure(t) => onFailure(t)
    }
    result
  }

  /**
   * Basic error handler.
   * @param t Throwable
   */
  private def onFailure(t: Throwable) = {
    val sw = new StringWriter
    t.printStackTrace(new PrintWriter(sw))
    // The error code parts are joined with underscores, and the stack trace follows in the same
    // info entry.
    logger.info(s"${ErrorCodes.LIBRARY_ERR_PREFIX}_${ErrorCodes.INGEST_ERR_PREFIX}_${ErrorCodes.DESCRIPTIVES_PROFILE_FAILURE} " + sw.toString)
  }

  /**
   * Creates profile for numeric features.
   * @param df Input DataFrame
   * @param options Profiler options
   * @param fieldSummary SPSS fieldSummary instance from data model
   * @return the input DataFrame enriched with profile metadata
   */
  private def profileNumeric(df: DataFrame, options: Map[String, Any], fieldSummary: FieldSummary): DataFrame = {
    logger.debug(s"Populating numeric profile data for ${fieldSummary.getFieldName}")
    val colName: String = fieldSummary.getFieldName

    // Bin counts must be stored as Int or Integer values, otherwise the cast throws.
    val bucketCount = options.getOrElse(ProfileUtils.NUMBER_OF_BINS, ProfileUtils.DEFAULT_NUMBER_OF_BINS).asInstanceOf[Integer]
    val bucketCount2 = options.getOrElse(ProfileUtils.NUMBER_OF_BINS2, ProfileUtils.DEFAULT_NUMBER_OF_BINS2).asInstanceOf[Integer]

    val continuousStatisticsExt = fieldSummary.getContinuousStatisticsExt
    val discreteStatisticsExt = fieldSummary.getDiscreteStatisticsExt
    val count = fieldSummary.getValidCount
    val minimum = continuousStatisticsExt.getMinimum
    val maximum = continuousStatisticsExt.getMaximum
    val range = continuousStatisticsExt.getRange
    val mean = continuousStatisticsExt.getMean
    val harmonicMean = continuousStatisticsExt.getHarmonicMean
    val variance = continuousStatisticsExt.getVariance
    val stdDev = continuousStatisticsExt.getStdDev
    val stdErrMean = continuousStatisticsExt.getStdErrMean
    val coefficientVariation = continuousStatisticsExt.getCoefficientVariation
    val skewness = continuousStatisticsExt.getSkewness
    val stdErrSkewness = continuousStatisticsExt.getStdErrSkewness
    val kurtosis = continuousStatisticsExt.getKurtosis
    val stdErrKurtosis = continuousStatisticsExt.getStdErrKurtosis
    val hist = numericHistogram(fieldSummary, bucketCount)
    val hist2 = numericHistogram(fieldSummary, bucketCount2)
    val metadata = df.schema(colName).metadata

    // the statistics converted to Strings
    val stats = Array(count, minimum, maximum, range, mean,
      harmonicMean, variance, stdDev, stdErrMean,
      coefficientVariation, skewness, stdErrSkewness,
      kurtosis, stdErrKurtosis).map(ProfileUtils.any2String(_))

    // these names must match the fields in `stats` by their position within the array.
    // update the column with the new metadata reflecting the calculated profile.
    val statsnames = ProfileUtils.CONTINUOUS_STATISTICS
    logger.debug(s"Updating DataFrame with numeric profile in metadata ${stats.mkString(",")}")
    // Re-aliasing the column under its own name keeps its position and data and replaces only its
    // metadata.
    df.withColumn(colName
      , df(colName).as(colName
        , ProfileUtils.getNumericProfile(statsNames = statsnames, stats = stats
          , bins = hist._1, values = hist._2
          , bins2 = hist2._1, values2 = hist2._2
          , metadata = metadata
        )
      )
    )
  }

  /**
   * Create the histogram for the numeric profile.
   * @param fieldSummary SPSS FieldSummary
   * @param bucketCount Number of bins in histogram
   * @return tuple (Array(bin labels), Array(bin frequencies))
   */
  def numericHistogram(fieldSummary: FieldSummary, bucketCount: java.lang.Integer): (Array[Double], Array[Long]) = {
    // Binning is done first. The missing-value bin is added afterwards, so it never affects where
    // the bin edges fall.
    val _hist: (Array[Double], Array[Long]) = Histogram(fieldSummary, bucketCount)
    // if the nonNullCount and totalCount are different then append the missing count as the first
    // bin and label, e.g. MissingCount, bin1, bin2, bin3..., binN
    // N.B. This changes the bin/label length such that it will be 1 more than the associated
    // statistic's length.
    val totalCount: Long = fieldSummary.getValidCount.toLong + fieldSummary.getMissingCount.toLong
    val nonNullCount: Long = fieldSummary.getValidCount.toLong
    // With 90 valid and 10 missing values, the labels gain a leading -Double.MaxValue and the
    // frequencies a leading 10. Both arrays are then one longer than the plain histogram.
    val hist = if (nonNullCount != totalCount) {
      // prepend the MissingCount
      ( (Array(-Double.MaxValue /* MissingCount */ ) ++ _hist._1), (Array(totalCount - nonNullCount) ++ _hist._2) )
    } else {
      _hist
    }
    hist
  }

  /**
   * Creates profile for date time features.
   * @param df Input DataFrame
   * @param options Profiler options
   * @param fieldSummary SPSS fieldSummary instance from data model
   * @return the input DataFrame enriched with profile metadata
   */
  private def profileDateTime(df: DataFrame, options: Map[String, Any], fieldSummary: FieldSummary): DataFrame = {
    logger.debug(s"Populating DateTime profile data for ${fieldSummary.getFieldName}")
    val colName: String = fieldSummary.getFieldName

    val bucketCount = options.getOrElse(ProfileUtils.NUMBER_OF_BINS, ProfileUtils.DEFAULT_NUMBER_OF_BINS).asInstanceOf[Integer]
    val bucketCount2 = options.getOrElse(ProfileUtils.NUMBER_OF_BINS2, ProfileUtils.DEFAULT_NUMBER_OF_BINS2).asInstanceOf[Integer]

    val (bins1, values1) = dateTimeHistogram(fieldSummary, bucketCount, df, colName)
    val (bins2, values2) = dateTimeHistogram(fieldSummary, bucketCount2, df, colName)

    val metadata = df.schema(colName).metadata

    logger.debug(s"Updating DataFrame with datetime profile in metadata ${Seq(bucketCount, bucketCount2, (bins1, values1), (bins2, values2))}")

    // update the column with the new metadata reflecting the calculated profile
    df.withColumn(colName
      , df(colName).as(colName
        , ProfileUtils.getDateTimeProfile(bins = bins1, values = values1
          , bins2 = bins2, values2 = values2
          , metadata = metadata
        )
      )
    )
  }

  /**
   * Create the histogram for the DateTime profile.
   *
   * N.B. The StructField of colName is used to convert the bin thresholds to Strings.
   *
   * @param fieldSummary SPSS FieldSummary
   * @param bucketCount Number of bins in histogram
   * @param df Source DataFrame
   * @param colName Column name in DataFrame
   * @return tuple (Array(bin labels), Array(bin frequencies))
   */
  def dateTimeHistogram(fieldSummary: FieldSummary, bucketCount: java.lang.Integer, df: DataFrame, colName: String): (Array[String], Array[Long]) = {
    val _hist: (Array[Double], Array[Long]) = Histogram(fieldSummary, bucketCount)
    // if the nonNullCount and totalCount are different then append the missing count as the first
    // bin and label, e.g. MissingCount, bin1, bin2, bin3..., binN
    // N.B. This changes the bins/values length such that it will be 1 more than the associated
    // statistic's length.
    val totalCount: Long = fieldSummary.getValidCount.toLong + fieldSummary.getMissingCount.toLong
    val nonNullCount: Long = fieldSummary.getValidCount.toLong
    // Bin thresholds are truncated to Long before formatting. This happens before the "N/A" label
    // is prepended, so that label is never passed to date2String.
    val _bins: Array[String] = _hist._1.map(t => ProfileUtils.date2String(t.toLong, df.schema(colName)))
    val (bins, values) = if (nonNullCount != totalCount) {
      // prepend the MissingCount
      ( Array("N/A" /* MissingCount */ ) ++ _bins, Array(totalCount - nonNullCount) ++ _hist._2 )
    } else {
      (_bins, _hist._2)
    }
    (bins, values)
  }

  private def getEmptyDiscreteStat() = {
    import com.spss.datamodel.dataSummaries.DiscreteStat
    import com.spss.datamodel.dataSummaries.DistributionSummary
    import java.util.ArrayList
    // create an empty DiscreteStat to simplify code associated with null check.
    new DiscreteStat.Builder().setMode("").setDistributionSummary(
      new DistributionSummary.Builder().setCategories(new ArrayList[Category]()).build()).build()
  }

  /**
   * Creates profile data for categorical features.
   * @param df Input DataFrame
   * @param options Profiler options
   * @param fieldSummary SPSS fieldSummary instance from data model
   * @return DataFrame the input DataFrame enriched with profile metadata
   */
  private def profileCategorical(df: DataFrame, options: Map[String, Any], fieldSummary: FieldSummary): DataFrame = {
    logger.debug(s"Populating string profile data for ${fieldSummary.getFieldName}")
    val numCat = options.getOrElse(ProfileUtils.NUMBER_OF_CATEGORIES, ProfileUtils.DEFAULT_NUMBER_OF_CATEGORIES).asInstanceOf[Integer]
    val colName: String = fieldSummary.getFieldName
    // A missing discrete summary gives an empty mode and no categories, so the code below needs no
    // null checks.
    val discreteStatisticsExt = if (fieldSummary.getDiscreteStatisticsExt == null) {
      getEmptyDiscreteStat()
    } else {
      fieldSummary.getDiscreteStatisticsExt
    }
    val mode = discreteStatisticsExt.getMode
    val missingCount: Long = fieldSummary.getMissingCount().toLong
    val validCount: Long = fieldSummary.getValidCount().toLong
    val totalCount: Long = validCount + missingCount
    val _categories = discreteStatisticsExt.getDistributionSummary.getCategories.asScala.toArray
    // Missing values become an extra category with an empty-string label, added after the reported
    // categories.
    val categories = if (totalCount == validCount) {
      _categories
    } else {
      // append a category for values that are missing
      _categories :+ new Category.Builder().setValue("").setCount(missingCount.toInt).build
    }

    // Sorts by count, descending. Because sortBy is stable, reversing it also puts tied categories
    // in the opposite of their incoming order. Only the top numCat are kept.
    val sorted = categories.map { category =>
      (category.getValue, category.getCount, category.getPercentage)
    }.sortBy(_._2).reverse.take(numCat)

    // The percentage is recomputed as count / totalCount, and the missing values are included in
    // that total. The SPSS percentage is ignored. For example, counts a=30, b=50, c=20 with 100
    // rows and numCat 2 give labels [b, a], values [50, 30] and percentages [0.5, 0.3].
    val data = sorted.foldLeft[(Array[String], Array[Long], Array[Double])]((Array[String](), Array[Long](), Array[Double]())) { (result, c) =>
      (result._1 :+ c._1, result._2 :+ c._2.toLong, result._3 :+ (c._2.toDouble * 1.0 / totalCount.toDouble))
    }
    val (labels, values, valuePercent) = (data._1, data._2, data._3)

    // the statistics converted to Strings
    val stats = Array[String](totalCount.toString, _categories.length.toString,
      mode
    )

    // these names must match the stats in `stats` by their position within the array.
    val statsnames = Array[String]("count", ProfileUtils.NUMBER_OF_CATEGORIES,
      "mode")

    val metadata = df.schema(colName).metadata
    logger.debug(s"Updating DataFrame with string profile in metadata ${stats.mkString(",")}")
    // update the column with the new metadata reflecting the calculated profile.
    // N.B. the profile may hold fewer categories than the column has, which is not indicated.
    df.withColumn(colName
      , df(colName).as(colName
        , ProfileUtils.getCategoricalProfile(statsNames = statsnames, stats = stats
          , labels = labels
          , values = values
          , percentages = valuePercent
          , metadata = metadata
        )
      )
    )
  }

  /**
   * Generate profile only for columns where inferred-type is present in metadata
   * The assumption is that user has already inferred types and wants to use that.
   *
   * @param df DataFrame
   * @param options profiling options
   * @return DataFrame DataFrame with profile metadata
   */
  private def calculateForInferredTypes(df: DataFrame, options: Map[String, Any]): DataFrame = {
    import com.ibm.analytics.ngp.ingest.Extensions.DataFrameExtensions
    logger.info(s"Profiling only for inferred types - ${options.mkString(",")}")
    // The flag is dropped before the nested enrich and profile passes, so if they reach this
    // profiler again they take the calculate branch rather than coming back here.
    val newOpts = options - EnrichOptions.USE_INFERRED_TYPE
    val profiledDF = df.enrich.options(newOpts).convert.enrich.options(newOpts).profile
    //copy over the profiled metadata to the original dataset
    val profiledSchema = df.schema.map(x => {
      // Every original column name is expected to still exist in profiledDF. The profiled metadata
      // is looked up by name, not by position.
      val colIdx = profiledDF.columns.indexOf(x.name)
      // Nullability is always set to true, whatever the original field declared.
      StructField(x.name, x.dataType, true, profiledDF.schema(colIdx).metadata)
    })
    // Rows come from the original df, so values converted during the nested passes are discarded.
    // Only their metadata is kept.
    df.sqlContext.createDataFrame(df.rdd, StructType(profiledSchema))
  }

  /**
   * XML entry exists in container
   * @param container A container
   * @return True if STAT_XML is a key in the container
   */
  private def hasStatXml(container: Container) = container.containerEntriesNames.contains(DescriptivesProfiler.STAT_XML)

}

/**
 * Companion providing constants and apply method
 */
private[profile] object DescriptivesProfiler {
  /** StatXML container entry key */
  val STAT_XML = "StatXML.xml"

  /**
   * Generate profile metadata by instantiating this class
   *
   * @param df DataFrame
   * @param options profiling options
   * @return DataFrame DataFrame with profile metadata
   */
  def apply(df: DataFrame, options: Map[String, Any]): DataFrame = {
    // A new profiler is created for every call, so no state is shared between calls.
    new DescriptivesProfiler().profile(df, options)
  }
}
