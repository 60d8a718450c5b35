/*
 * Shares one Spark context, got or created on first use, and a lazily built SQL context.
 */
package com.ibm.analytics.spark

import org.apache.spark.sql.SQLContext
import org.apache.spark.{SparkConf, SparkContext}

object SparkContextUtil {
  val sparkContext = SparkContext.getOrCreate(new SparkConf())
  lazy val sqlContext = SQLContext.getOrCreate(sparkContext)
}
