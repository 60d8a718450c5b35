package com.ibm.analytics.ngp.ingest.profile.descriptives

import com.spss.datamodel.dataSummaries.FieldSummary

import scala.collection.JavaConverters._


/**
  * Generates a histogram with k equal-sized buckets between a specified minimum and maximum and populated with the provided data.
  *
  * Let min and max be the minimum and maximum of a numeric variable for which we wish to create a histogram with k buckets.
  * The size of each bucket will be (max - min) / k, except the last bucket which will have an upper limit of max.
  * So if min = 0, max = 5, and k = 3, the buckets will be {0 - 1.6667 , 1.6667 - 3.3333, 3.3333 - 5 }.
  * Values will be placed in these buckets and their counts returned in the histogram.
  *
  */

private[descriptives] object Histogram {
  /**
    * Builds a histogram from the cluster summaries of a field.
    *
    * @param fs   - FieldSummary instance
    * @param bucketCount - the number of buckets to generate
    *
    * @return A histogram, represented as a tuple where the first element is an array of bucket values
    *         (of size bucketCount + 1) and the second element is an array with the count of the number of cases
    *         in each bucket (of size bucketCount)
    *
    */
  def apply(fs: FieldSummary, bucketCount: Int): Pair[Array[Double], Array[Long]] = {
    val min = fs.getContinuousStatisticsExt.getMinimum
    val max = fs.getContinuousStatisticsExt.getMaximum
    // bail if min and max are not defined.
    if (min == null || max == null) return (Array[Double](), Array[Long]())
    // get the bucket boundaries
    val buckets: Array[Double] = getBuckets(min, max, bucketCount)
    // initialize the counts to 0.
    val counts: Array[Long] = Array.fill[Long](bucketCount)(0)
    //get the histogram from the cluster points
    val clusters = fs.getContinuousStatisticsExt.getDistributionSummary.getClusters.asScala
    // Only each cluster's mean is binned, so the whole count of a cluster lands in one bucket.
    for (cluster <- clusters) {
      val mean = cluster.getMean()
      val count = cluster.getCount()
      // Maps a cluster mean to its bucket by scaling its offset from min into the range 0 to
      // bucketCount. With min = 0, max = 5 and k = 3, a mean of 4 gives 2.4, so bucket 2. A mean
      // of 5 gives 3, which is clamped below.
      val index = (((mean - min) / (max - min)) * bucketCount).intValue()

      // for the maximum value, index will == bucketCount. In that case, the value goes in the last bucket.
      val bucketNumber = if (index < bucketCount) index else index - 1
      counts(bucketNumber) = counts.apply(bucketNumber) + count.longValue()
    }
    (buckets, counts)
  }

  /**
   * Returns steps + 1 boundaries. The last one is max itself rather than a computed value, so it
   * equals the maximum exactly. For 0, 5, 3 this gives {0, 1.6667, 3.3333, 5}.
   */
  def getBuckets(min: Double, max: Double, steps: Int): Array[Double] = {
    val span = max - min
    ((for (s <- 0 until steps)
      yield min + (s * span / steps)) :+ max).toArray[Double]
  }
}
