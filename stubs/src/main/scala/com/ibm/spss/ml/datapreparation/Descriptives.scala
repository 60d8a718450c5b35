/*
 * Stand-in for the descriptives estimator of the statistics library's Spark package, which no
 * registry serves. `fit` computes with Spark, for each field of the input field list, its valid and
 * missing (null) counts and:
 * - for a numeric field, the continuous statistics (minimum, maximum, range, mean, harmonic mean,
 *   sample variance and standard deviation, standard error of the mean, coefficient of variation,
 *   skewness and kurtosis with their standard errors) and its distribution as clusters, one per
 *   distinct value with its count;
 * - for any other field, its values as text: the categories with their counts and percentages, and
 *   the mode (the most frequent value, the smallest of those tied).
 * The model keeps them as the entry "StatXML.xml" of one container, in the form `DataModel` reads.
 * The settings are kept; only the input field list changes what is computed.
 */
package com.ibm.spss.ml.datapreparation

import java.io.StringWriter
import javax.xml.stream.XMLOutputFactory

import com.ibm.spss.ml.common.{Container, ContainerEntry, ContainerManager}
import com.spss.datamodel.DataModel
import com.spss.datamodel.dataSummaries._
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql.{Column, DataFrame}
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types.NumericType

import scala.collection.JavaConverters._
import scala.collection.mutable

class Descriptives(val uid: String) {

  val settings: mutable.Map[String, Any] = mutable.LinkedHashMap()

  private def set(name: String, value: Any): Descriptives = { settings(name) = value; this }

  def setInputFieldList(v: Array[String]): Descriptives = set("inputFieldList", v)
  def setCalcStrDistSummary(v: Boolean): Descriptives = set("calcStrDistSummary", v)
  def setCustomPctlAcc(v: String): Descriptives = set("customPctlAcc", v)
  def setCalcTargetInputPairs(v: Boolean): Descriptives = set("calcTargetInputPairs", v)
  def setCalcCustomPctl(v: Boolean): Descriptives = set("calcCustomPctl", v)
  def setOutlierHandlingMethod(v: String): Descriptives = set("outlierHandlingMethod", v)
  def setCalcDateDuration(v: Boolean): Descriptives = set("calcDateDuration", v)
  def setUseEqualFreqBinning(v: Boolean): Descriptives = set("useEqualFreqBinning", v)
  def setCalcAllPctl(v: Boolean): Descriptives = set("calcAllPctl", v)
  def setMeasureHandling(v: String): Descriptives = set("measureHandling", v)
  def setUseSupervisedMerging(v: Boolean): Descriptives = set("useSupervisedMerging", v)
  def setOutlierDetectionMethod(v: String): Descriptives = set("outlierDetectionMethod", v)
  def setCalcTimeDuration(v: Boolean): Descriptives = set("calcTimeDuration", v)
  def setNumericDistSummaryMethod(v: String): Descriptives = set("numericDistSummaryMethod", v)
  def setStorageTypeHandling(v: String): Descriptives = set("storageTypeHandling", v)
  def setDataInterestingness(v: Boolean): Descriptives = set("dataInterestingness", v)
  def setZeroInflationHandling(v: Boolean): Descriptives = set("zeroInflationHandling", v)
  def setUseFeatureSelection(v: String): Descriptives = set("useFeatureSelection", v)
  def setZeroInflationDetection(v: Boolean): Descriptives = set("zeroInflationDetection", v)
  def setUseMissingValueHandling(v: Boolean): Descriptives = set("useMissingValueHandling", v)
  def setFieldRoleHandling(v: String): Descriptives = set("fieldRoleHandling", v)
  def setCalcSummaryStats(v: Boolean): Descriptives = set("calcSummaryStats", v)
  def setIdentifyExtremeOutliers(v: Boolean): Descriptives = set("identifyExtremeOutliers", v)

  def fit(df: DataFrame): DescriptivesModel = {
    val fields = settings.get("inputFieldList").map(_.asInstanceOf[Array[String]]).getOrElse(df.columns)
    val total = df.count()
    val summaries = fields.map { name =>
      val c = col(s"`$name`")
      if (df.schema(name).dataType.isInstanceOf[NumericType]) continuous(df, name, c, total)
      else discrete(df, name, c.cast("string"), total)
    }
    val xml = new StringWriter
    new DataModel(new DataSummaries(summaries.toList.asJava)).write(XMLOutputFactory.newInstance.createXMLStreamWriter(xml))
    val container = new Container(Seq(ContainerEntry("StatXML.xml", xml.toString)))
    new DescriptivesModel(uid, new ContainerManager(Map(uid -> Seq(container))))
  }

  private def continuous(df: DataFrame, name: String, c: Column, total: Long): FieldSummary = {
    val x = c.cast("double")
    val r = df.agg(count(x), min(x), max(x), avg(x), var_samp(x), stddev_samp(x), skewness(x), kurtosis(x),
      sum(lit(1.0) / x)).head()
    def opt(i: Int): Option[Double] = if (r.isNullAt(i)) None else Some(r.getDouble(i))
    val n = r.getLong(0).toDouble
    val (minimum, maximum, mean, sd) = (opt(1), opt(2), opt(3), opt(5))
    // Spark's skewness and kurtosis are the population ones (g1, g2); these are the sample ones.
    val seSkew = if (n > 2) Some(math.sqrt(6 * n * (n - 1) / ((n - 2) * (n + 1) * (n + 3)))) else None
    val stats = Map[String, Option[Double]](
      "minimum" -> minimum, "maximum" -> maximum,
      "range" -> (for (a <- minimum; b <- maximum) yield b - a),
      "mean" -> mean,
      "harmonicMean" -> (for (a <- minimum if a > 0; s <- opt(8)) yield n / s),
      "variance" -> opt(4), "stdDev" -> sd,
      "stdErrMean" -> sd.map(_ / math.sqrt(n)),
      "coefficientVariation" -> (for (s <- sd; m <- mean if m != 0) yield s / m),
      "skewness" -> (for (g1 <- opt(6) if n > 2) yield g1 * math.sqrt(n * (n - 1)) / (n - 2)),
      "stdErrSkewness" -> seSkew,
      "kurtosis" -> (for (g2 <- opt(7) if n > 3) yield ((n + 1) * g2 + 6) * (n - 1) / ((n - 2) * (n - 3))),
      "stdErrKurtosis" -> (for (s <- seSkew if n > 3) yield 2 * s * math.sqrt((n * n - 1) / ((n - 3) * (n + 5))))
    ).collect { case (k, Some(v)) => k -> java.lang.Double.valueOf(v) }
    val clusters = df.where(x.isNotNull).groupBy(x).count().collect()
      .map(row => new Cluster(row.getDouble(0), row.getLong(1))).sortBy(_.getMean())
    new FieldSummary(name, r.getLong(0), total - r.getLong(0),
      new ContinuousStat(stats, new DistributionSummary(new java.util.ArrayList(), clusters.toList.asJava)), null)
  }

  private def discrete(df: DataFrame, name: String, c: Column, total: Long): FieldSummary = {
    val counts = df.where(c.isNotNull).groupBy(c).count().collect().map(row => (row.getString(0), row.getLong(1)))
      .sortBy { case (value, n) => (-n, value) }
    val valid = counts.map(_._2).sum
    val categories = counts.map { case (value, n) => new Category(value, n.toInt, 100.0 * n / valid) }
    val mode = counts.headOption.map(_._1).orNull
    new FieldSummary(name, valid, total - valid, null,
      new DiscreteStat(mode, new DistributionSummary(categories.toList.asJava, new java.util.ArrayList())))
  }
}

object Descriptives {
  def apply(): Descriptives = new Descriptives(Identifiable.randomUID("Descriptives"))
}

/** The fitted descriptives: their results are in the containers that `manager` holds under the estimator's uid. */
class DescriptivesModel(val uid: String, val manager: ContainerManager)
