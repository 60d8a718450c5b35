/*
 * Counts valid, invalid and true-null values per column in a Spark accumulator. RevealStats holds
 * one column's three counts, RevealCounter holds one RevealStats per column index, and
 * RevealAccumulator adds and merges counters slot by slot.
 */
package com.ibm.analytics.ngp.ingest.discovery.reveal

import org.apache.spark.util.AccumulatorV2

/**
  * Helps to publish the reveal stats of each column as part of metadata
  * of the final data frame
  */

private[reveal] case class RevealStats(
                                      validCount: Long = 0,
                                      invalidCount: Long = 0,
                                      trueNullCount: Long = 0
                                    ) extends Serializable {

  /**
   * Returns a new instance holding the summed counts and leaves both operands unchanged.
   */
  def +=(that: RevealStats):RevealStats =
    RevealStats(
      validCount + that.validCount,
      invalidCount + that.invalidCount,
      trueNullCount + that.trueNullCount
    )

  def sum: Long = validCount + invalidCount + trueNullCount

  def percentages: Array[Double] = {
    val dsum = sum.toDouble
    // Shares come in valid, invalid, null order: counts 3, 1, 0 give 0.75, 0.25, 0.0, and all-zero
    // counts give NaN in each slot.
    Array(validCount / dsum, invalidCount / dsum, trueNullCount / dsum)
  }
}

private[reveal] class RevealCounter(val data: Array[RevealStats]) extends Serializable {

  def +=(that: RevealCounter):RevealCounter =
    // Pairs slots by index over this counter's length, so that.data must be at least as long.
    new RevealCounter((0 until data.size).map(i => data(i) += that.data(i)).toArray)
}

private[reveal] class RevealAccumulator(private var counter: RevealCounter)
  extends AccumulatorV2[RevealCounter, RevealCounter] {

  // Same width as the counter, with every slot at zero counts.
  private def zero = new RevealCounter(Array.fill[RevealStats](counter.data.size)(RevealStats()))

  override def isZero: Boolean = counter.data.forall(_.sum == 0)

  override def copy(): RevealAccumulator = new RevealAccumulator(new RevealCounter(counter.data.clone()))

  override def reset(): Unit = counter = zero

  override def add(c: RevealCounter): Unit = counter = counter += c

  override def merge(other: AccumulatorV2[RevealCounter, RevealCounter]): Unit = add(other.value)

  override def value: RevealCounter = counter
}
