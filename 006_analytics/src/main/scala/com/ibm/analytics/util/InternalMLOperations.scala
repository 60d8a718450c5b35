/*
 * Builds stratified k-fold splits. The DataFrame overload keys each row by a Double column, splits
 * through the RDD overload and rebuilds both sides with the original schema. The RDD overload
 * collects the distinct keys to the driver and delegates to IBMSamplingUtils.randomSplitByKey.
 */
package com.ibm.analytics.util

import com.ibm.analytics.MLOperations
import org.apache.spark.IBMSamplingUtils
import org.apache.spark.sql._

import scala.reflect.ClassTag

private[analytics] object InternalMLOperations extends MLOperations{

  def kFoldStratified(df: DataFrame, keyField: String, numFolds: Int, seed: Long): Array[(DataFrame, DataFrame)] = {
    // getAs[Double] requires keyField to hold doubles.
    val paired = df.rdd.map(r => (r.getAs[Double](keyField), r) )
    val folds = kFoldStratified(paired, numFolds, seed)

    for ((train, validation) <- folds) yield {
      val t = train.map(_._2)
      val v = validation.map(_._2)
      (df.sqlContext.createDataFrame(t, df.schema), df.sqlContext.createDataFrame(v, df.schema))
    }
  }

  def kFoldStratified[K: ClassTag, V: ClassTag](rdd:org.apache.spark.rdd.RDD[(K, V)], numFolds: Int, seed: Long): Array[(org.apache.spark.rdd.RDD[(K, V)], org.apache.spark.rdd.RDD[(K, V)])] = {

    val keys = rdd.keys.distinct().collect()
    // every fold gets an equal share of each key
    val weights: Array[Map[K, Double]] = (1 to numFolds).map{
      // With numFolds 4, each of the 4 maps gives every key 0.25.
      i:Int => keys.map{key => (key, 1.0/numFolds)}.toMap
    }.toArray

    IBMSamplingUtils.randomSplitByKey(rdd, weights, true, seed)

  }

}
