/*
 * Stand-in for the data summaries of the statistics library's data model, which no registry
 * serves: the per-field summaries that the descriptives estimator reports (counts, continuous
 * statistics with a distribution by clusters, discrete statistics with a distribution by
 * categories). Only the members the profiler calls, plus the constructors the estimator and
 * `DataModel.read` use.
 */
package com.spss.datamodel.dataSummaries

class DataSummaries(fieldSummaries: java.util.List[FieldSummary]) {
  def getFieldSummaries(): java.util.List[FieldSummary] = fieldSummaries
}

/** A field's counts and its statistics; either statistics may be null. */
class FieldSummary(fieldName: String, validCount: Long, missingCount: Long,
                   continuous: ContinuousStat, discrete: DiscreteStat) {
  def getFieldName(): String = fieldName
  def getValidCount(): Long = validCount
  def getMissingCount(): Long = missingCount
  def getContinuousStatisticsExt(): ContinuousStat = continuous
  def getDiscreteStatisticsExt(): DiscreteStat = discrete
}

/** Statistics of a continuous field, by name (see `ContinuousStat.NAMES`); an undefined one is null. */
class ContinuousStat(val stats: Map[String, java.lang.Double], distributionSummary: DistributionSummary) {
  private def stat(name: String): java.lang.Double = stats.getOrElse(name, null)
  def getMinimum(): java.lang.Double = stat("minimum")
  def getMaximum(): java.lang.Double = stat("maximum")
  def getRange(): java.lang.Double = stat("range")
  def getMean(): java.lang.Double = stat("mean")
  def getHarmonicMean(): java.lang.Double = stat("harmonicMean")
  def getVariance(): java.lang.Double = stat("variance")
  def getStdDev(): java.lang.Double = stat("stdDev")
  def getStdErrMean(): java.lang.Double = stat("stdErrMean")
  def getCoefficientVariation(): java.lang.Double = stat("coefficientVariation")
  def getSkewness(): java.lang.Double = stat("skewness")
  def getStdErrSkewness(): java.lang.Double = stat("stdErrSkewness")
  def getKurtosis(): java.lang.Double = stat("kurtosis")
  def getStdErrKurtosis(): java.lang.Double = stat("stdErrKurtosis")
  def getDistributionSummary(): DistributionSummary = distributionSummary
}

object ContinuousStat {
  val NAMES: Seq[String] = Seq("minimum", "maximum", "range", "mean", "harmonicMean", "variance", "stdDev",
    "stdErrMean", "coefficientVariation", "skewness", "stdErrSkewness", "kurtosis", "stdErrKurtosis")
}

class DiscreteStat(mode: String, distributionSummary: DistributionSummary) {
  def getMode(): String = mode
  def getDistributionSummary(): DistributionSummary = distributionSummary
}

object DiscreteStat {
  class Builder {
    private var mode: String = _
    private var distributionSummary: DistributionSummary = _
    def setMode(m: String): Builder = { mode = m; this }
    def setDistributionSummary(d: DistributionSummary): Builder = { distributionSummary = d; this }
    def build(): DiscreteStat = new DiscreteStat(mode, distributionSummary)
  }
}

/** The distribution of a field: categories for a discrete field, clusters for a continuous one. */
class DistributionSummary(categories: java.util.List[Category], clusters: java.util.List[Cluster]) {
  def getCategories(): java.util.List[Category] = categories
  def getClusters(): java.util.List[Cluster] = clusters
}

object DistributionSummary {
  class Builder {
    private var categories = new java.util.ArrayList[Category]()
    def setCategories(c: java.util.List[Category]): Builder = { categories = new java.util.ArrayList(c); this }
    def build(): DistributionSummary = new DistributionSummary(categories, new java.util.ArrayList[Cluster]())
  }
}

/** A value of a discrete field, its count and its percentage of the valid values (NaN when not given). */
class Category(value: String, count: Int, percentage: Double) {
  def getValue(): String = value
  def getCount(): Int = count
  def getPercentage(): Double = percentage
}

object Category {
  class Builder {
    private var value: String = _
    private var count = 0
    def setValue(v: String): Builder = { value = v; this }
    def setCount(c: Int): Builder = { count = c; this }
    def build(): Category = new Category(value, count, Double.NaN)
  }
}

/** A group of values of a continuous field: their mean and how many there are. */
class Cluster(mean: Double, count: Long) {
  def getMean(): Double = mean
  def getCount(): Long = count
}
