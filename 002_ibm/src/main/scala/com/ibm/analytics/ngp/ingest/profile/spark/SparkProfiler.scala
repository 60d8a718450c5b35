/*
 * Computes a profile for each column of a Spark DataFrame and stores it in that column's schema
 * metadata, leaving row values as they were. profile normalises the options, then either profiles
 * the columns as they stand in calculate, or, when asked to use inferred types, runs the enrich,
 * convert and profile chain and copies the resulting metadata back onto the original schema.
 * calculate branches on each column's Spark type: numeric columns get describe() statistics plus
 * two histograms, date/time columns get two histograms with date labels, arrays and maps are
 * skipped, and every other type is profiled as categories. Nulls appear as an extra leading
 * histogram bucket.
 */
package com.ibm.analytics.ngp.ingest.profile.spark

import com.ibm.analytics.ngp.ingest.discovery.semantic.SemanticTypeInferer
import com.ibm.analytics.ngp.ingest.discovery.utils.DataTypeUtils
import com.ibm.analytics.ngp.ingest.profile.Profiler
import com.ibm.analytics.ngp.ingest.EnrichOptions
import com.ibm.analytics.ngp.ingest.Extensions._
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types.{StructField, StructType}
import org.apache.spark.sql.DataFrame

/**
 * Holds no fields: every method works only on its arguments.
 */
private[profile] class SparkProfiler extends Profiler {

  import com.ibm.analytics.ngp.ingest.profile.ProfileUtils._

  /**
    * @inheritdoc
    */
  def profile(df: DataFrame, options: Map[String, Any]): DataFrame = {

    val inferSemanticTypes = options.getOrElse(EnrichOptions.SEMANTIC_TYPES, false)
      .asInstanceOf[Boolean]

    // With no semantic types on the DataFrame and none requested, the primitive-type flag is
    // added; otherwise semantic types are forced on, so one of the two flags is set to true in the
    // options passed on.
    val _options = if (!SemanticTypeInferer.isSemanticDefined(df) && !inferSemanticTypes) {
      options.toMap + (EnrichOptions.PRIMITIVE_TYPES -> true)
    } else {
      options.toMap + (EnrichOptions.SEMANTIC_TYPES -> true)
    }

    val useInferredType = options.getOrElse(EnrichOptions.USE_INFERRED_TYPE, false)
      .asInstanceOf[Boolean]

    // When true, types are inferred and converted before profiling instead of using the schema as
    // it stands.
    if (useInferredType) {

      calculateForInferredTypes(df, _options)
    } else {

      calculate(df, _options)
    }

  }

  /**
    * Adds the profile of each selected column to its metadata.
    *
    * @return the profiled Dataframe
    */
  private def calculate(dfInput: DataFrame, options: Map[String, Any]): DataFrame = {

    // An empty list means every column is profiled; otherwise only names that match exactly.
    val toBeProfiled: Array[String] = options.getOrElse(EnrichOptions.COLUMNS, Array.empty[String])
      .asInstanceOf[Array[String]]
    // Number of top categories kept and the two histogram bucket counts, each falling back to a
    // default when absent.
    val numcat = options.getOrElse(NUMBER_OF_CATEGORIES, DEFAULT_NUMBER_OF_CATEGORIES).asInstanceOf[Integer]
    val numbins = options.getOrElse(NUMBER_OF_BINS, DEFAULT_NUMBER_OF_BINS).asInstanceOf[Integer]
    val numbins2 = options.getOrElse(NUMBER_OF_BINS2, DEFAULT_NUMBER_OF_BINS2).asInstanceOf[Integer]

    // column names are taken before the loop, as df is replaced inside it
    val cols = dfInput.columns
    var df = dfInput
    // Counted once over all rows, nulls included; the histograms use it to size the null bucket.
    val totalCount = df.count()

    // go through the schema  and profile the columns
    for (j <- 0 to cols.length - 1) {
      // profile a column (arrays and maps are left untouched)

      val colname = cols(j)

      val canProfile: Boolean = if (toBeProfiled.isEmpty) true else {
        val profileThisColumn = toBeProfiled.contains(colname)
        profileThisColumn
      }

      if (canProfile) {
        val dataType = df.schema(colname).dataType

        if (DataTypeUtils.isNumeric(dataType)) {

          // describe() returns its rows in the order count, mean, stddev, min, max, so st(0) to
          // st(4) are read by position below; its count covers only non-null values.
          val st: Array[Any] = df.select(colname).describe().select(colname).rdd.map(r => r(0))
            .collect()
          // Variance is the squared standard deviation, e.g. stddev 3 gives "9.0", and range is
          // max minus min, e.g. 2 and 10 give "8.0"; a null from describe becomes the string
          // "null".
          val variance = if (st(2) == null) {
            "null"
          } else {
            (st(2).toString.toDouble * st(2).toString().toDouble).toString()
          }
          val range = if (st(3) == null || st(4) == null) {
            "null"
          } else {
            (st(4).toString.toDouble - st(3).toString.toDouble).toString()
          }
          // stats and statsnames are paired by position, so their orders must stay in step.
          val stats = Array[String](any2String(st(0)), any2String(st(1)),
                                    any2String(st(3)), any2String(st(4)), range,
                                    any2String(st(2)), variance)
          val statsnames = Array[String]("count", "mean", "minimum", "maximum", "range",
                                         "stdDev", "variance")

          // Two histograms at the two configured resolutions are stored side by side in the
          // profile.
          val hist = numericHistogram(df, colname, numbins, st, totalCount)
          val hist2 = numericHistogram(df, colname, numbins2, st, totalCount)

          // get the metadata and add the profile
          val metadata = df.schema(colname).metadata
          // Aliasing the column under its own name replaces it in place with the profile attached
          // as metadata; df is reassigned so each later column is profiled on the updated frame.
          df = df.withColumn(colname,
                             df(colname).as(colname,
                                            getNumericProfile(statsnames, stats, hist._1, hist._2,
                                                              hist2._1, hist2._2, metadata)))
        } else if (DataTypeUtils.isDateTime(dataType)) {
          // internally works on columns with the long type, reverts back to the date/time format
          // according to the dataType

          val (bins, values) = dateTimeHistogram(df, colname, numbins, totalCount)
          val (bins2, values2) = dateTimeHistogram(df, colname, numbins2, totalCount)

          val metadata = df.schema(colname).metadata
          df = df.withColumn(colname,
                             df(colname)
                               .as(colname, getDateTimeProfile(bins, values,
                                                               bins2, values2, metadata)))

        }
        else if (DataTypeUtils.isArray(dataType) || DataTypeUtils.isMap(dataType)) {
          // arrays and maps are not profiled
        }
        else {
          // String type or categorical

          // get distinct values
          val countcat = df.select(colname).rdd
            .map(cat => (cat(0), 1)).reduceByKey(_ + _) // count distinct
            .map(elem => (elem._2, elem._1)).sortByKey(false) // swap to sort by counts
            .map(elem => (elem._2, elem._1)) // re-swap
          // This count includes nulls, so percentages are shares of all rows and a null counts as
          // a category: a,a,b,null gives labels a, b and "", values 2,1,1, percentages
          // 0.5,0.25,0.25, three categories and mode a.
          val count = df.select(colname).count()

          // top categories (null labels become empty strings)
          val lab: RDD[String] = countcat.map(e => if (e._1 == null) "" else e._1)
            .map(_.toString)
          // Only the numcat most frequent categories are kept, in descending count order.
          val labels: Array[String] = lab.take(numcat)
          val values: Array[Long] = countcat.map(e => e._2.toLong).take(numcat)
          val percentages: Array[Double] = countcat.map(e => e._2.toDouble / count.toDouble)
            .take(numcat)

          // count the number of categories
          val numberOfCategories = countcat.count().toString
          // get the mode
          val mode = if (labels.isEmpty) "" else labels(0)
          val stats = Array[String](count.toString, numberOfCategories, mode)
          val statsnames = Array[String]("count", NUMBER_OF_CATEGORIES, "mode")

          val metadata = df.schema(colname).metadata
          df = df.withColumn(colname, df(colname).as(colname, getCategoricalProfile(statsnames,
                                                                                    stats, labels,
                                                                                    values,
                                                                                    percentages,
                                                                                    metadata)))

        }
      }
    }

    df
  }

  def dateTimeHistogram(df: DataFrame, colname: String, numbins: Integer, totalCount: Long):
  (Array[String], Array[Long]) = {

    try {
      // Values are cast to java.util.Date, the parent of java.sql.Date and Timestamp, and binned
      // on epoch milliseconds; the boundary array has one more entry than the counts.
      val _hist = df.select(colname).rdd
        .map(r => r(0))
        .filter(a => a != null)
        .map(a => a.asInstanceOf[java.util.Date].getTime()).histogram(numbins)
      // The non-null count here is the histogram's total, since describe() is not run for dates.
      val nonNullCount = _hist._2.sum
      val _bins = _hist._1.map(t => date2String(t.toLong, df.schema(colname)))
      val bins =
        // With nulls present, an "N/A" label and the null count are prepended to each array,
        // keeping boundaries one longer than counts; e.g. 100 rows with 90 non-null add a leading
        // count of 10.
        if (nonNullCount != totalCount) {
          Array("N/A") ++ _bins
        }
        else {
          _bins
        }
      val values =
        if (nonNullCount != totalCount) {
          Array(totalCount - nonNullCount) ++ _hist._2
        } else {
          _hist._2
        }

      (bins, values)
    }
    catch {
      // Any failure yields empty arrays, so the column gets no histogram instead of stopping the
      // profiling.
      case e: Throwable => (Array.empty[String], Array.empty[Long])
    }
  }

  def numericHistogram(df: DataFrame, colname: String, numbins: Integer, st: Array[Any],
                       totalCount: Long):
  (Array[Double], Array[Long]) = {
    try {
      val _hist = df.select(colname).rdd
        .map(r => r(0))
        .filter(a => a != null)
        .map(a => a.toString.toDouble).histogram(numbins)
      // Nulls are measured against describe's count in st(0) rather than the histogram total.
      val nonNullCount = java.lang.Long.valueOf(st(0).toString)
      // -Double.MaxValue is prepended as the null bucket's lower boundary alongside the null
      // count.
      val htemp = if (nonNullCount != totalCount) {
        (Array(-Double.MaxValue) ++ _hist._1,
          Array(totalCount - nonNullCount) ++ _hist._2)
      }
      else {
        (_hist._1, _hist._2)
      }
      htemp
    }
    catch {
      case e: Throwable => (Array.empty[Double], Array.empty[Long])
    }
  }

  private def calculateForInferredTypes(dfInput: DataFrame, options: Map[String, Any]): DataFrame = {
    // The flag is dropped so the nested enrich calls do not receive it.
    val newOpts = options - EnrichOptions.USE_INFERRED_TYPE
    // Enriches, converts to the inferred types, then enriches again and profiles; only this
    // result's metadata is kept.
    val profiledDF = dfInput.enrich
      .options(newOpts)
      .convert
      .enrich.options(newOpts)
      .profile

    // Original names and types are kept, every field becomes nullable, and metadata comes from the
    // profiled column of the same name.
    val profiledSchema = dfInput.schema.map { x =>
      val colIdx = profiledDF.columns.indexOf(x.name)
      StructField(x.name, x.dataType, true, profiledDF.schema(colIdx).metadata)
    }
    // The original rows are reused under the new schema, so values and types are unchanged.
    dfInput.sqlContext.createDataFrame(dfInput.rdd, StructType(profiledSchema))
  }
}

/**
  * Factory that profiles a DataFrame
  */
private[profile] object SparkProfiler {
  /**
   * Each call builds a fresh profiler, which carries no state between calls.
   */
  def apply(df: DataFrame, options: Map[String, Any]): DataFrame = {
    (new SparkProfiler).profile(df, options)
  }
}
