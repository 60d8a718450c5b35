/*
 * Checks stratified k-fold splitting and the keyed random split beneath it. It covers per-label
 * shares in each fold, validation sets that together cover every row once, and repeatability by
 * seed.
 */
package com.ibm.analytics.util

import com.ibm.analytics.AnalyticsTestData.sqlContext
import org.apache.spark.IBMSamplingUtils
import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

class InternalMLOperationsTest {
  import sqlContext.implicits._

  // 30 rows of class 0 and 60 of class 1
  private val data = (0 until 90).map(i => (i, if (i % 3 == 0) 0.0 else 1.0)).toDF("id", "label")

  /**
   * Sorted ids and per-label counts let folds be compared regardless of row order.
   */
  private def ids(df: DataFrame): Seq[Int] = df.select("id").as[Int].collect().toSeq.sorted
  private def perLabel(df: DataFrame): Map[Double, Long] =
    df.groupBy("label").count().as[(Double, Long)].collect().toMap

  @Test
  def stratifiedFoldsKeepEveryLabelsShareAndValidateEachRowOnce(): Unit = {
    val folds = InternalMLOperations.kFoldStratified(data, "label", 3, 7L)
    assertEquals(3, folds.length)
    for ((train, validation) <- folds) {
      // A third of each class per fold: 30 / 3 = 10 zeros and 60 / 3 = 20 ones validate, and the
      // other 20 and 40 train.
      assertEquals(Map(0.0 -> 10L, 1.0 -> 20L), perLabel(validation))
      assertEquals(Map(0.0 -> 20L, 1.0 -> 40L), perLabel(train))
      assertEquals(0 until 90, (ids(train) ++ ids(validation)).sorted)
    }
    // Across folds the validation sets list every id exactly once, so no row is validated twice.
    assertEquals(0 until 90, folds.flatMap(f => ids(f._2)).sorted.toSeq)

    // the same seed gives the same folds, another seed others
    val again = InternalMLOperations.kFoldStratified(data, "label", 3, 7L)
    assertEquals(folds.map(f => ids(f._2)).toSeq, again.map(f => ids(f._2)).toSeq)
    val other = InternalMLOperations.kFoldStratified(data, "label", 3, 8L)
    assertNotEquals(folds.map(f => ids(f._2)).toSeq, other.map(f => ids(f._2)).toSeq)
  }

  @Test
  def keysOfOneRowAreSpreadOverEveryFold(): Unit = {
    // Every label is unique, so no key can be cut in thirds, yet no fold may end with an empty
    // train or validation set.
    val folds = InternalMLOperations.kFoldStratified(data.selectExpr("id", "double(id) as label"), "label", 3, 7L)
    for ((train, validation) <- folds) assertTrue(ids(validation).nonEmpty && ids(train).nonEmpty)
    assertEquals(0 until 90, folds.flatMap(f => ids(f._2)).sorted.toSeq)
  }

  @Test
  def eachKeyGetsItsWeightAndAMissingKeyNone(): Unit = {
    val rdd = data.rdd.map(r => r.getDouble(1) -> r.getInt(0))
    // Exact split with weight 0.5 for key 0.0: 15 of its 30 rows validate and 15 train. Key 1.0 is
    // absent from the map, so all 60 of its rows go to train.
    val Array((train, validation)) = IBMSamplingUtils.randomSplitByKey(rdd, Array(Map(0.0 -> 0.5)), true, 1L)
    assertEquals(Map(0.0 -> 15L), validation.countByKey().toMap)
    assertEquals(Map(0.0 -> 15L, 1.0 -> 60L), train.countByKey().toMap)

    // without exact shares a row still falls into one validation set at most
    val folds = IBMSamplingUtils.randomSplitByKey(rdd, Array.fill(3)(Map(0.0 -> 1.0 / 3, 1.0 -> 1.0 / 3)), false, 1L)
    assertEquals(0 until 90, folds.flatMap(_._2.values.collect()).sorted.toSeq)
    // Each of the three splits still holds all 90 rows between its train and validation parts.
    for ((t, v) <- folds) assertEquals(90L, t.count() + v.count())
  }
}
