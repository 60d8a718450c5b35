package org.apache.spark

import org.apache.spark.rdd.RDD
import org.apache.spark.util.random.XORShiftRandom

import scala.collection.mutable
import scala.reflect.ClassTag

/**
  * Sampling helpers that need Spark's internal random generator.
  */
object IBMSamplingUtils {

  /**
    * Splits `rdd` into one (train, validation) pair per weight map. `weights(i)(k)` is the share of
    * key k's records that lands in the validation set of fold i; the fold's train set holds the rest
    * of the records. The folds take consecutive slices of each key's records, so with weights that
    * sum to 1 per key every record is validated exactly once. A key missing from a map weighs 0.
    *
    * With `exact` each fold holds the rounded share of each key's count; otherwise each record falls
    * into a fold with the fold's probability. The same seed and input give the same split.
    */
  def randomSplitByKey[K: ClassTag, V: ClassTag](rdd: RDD[(K, V)],
                                                 weights: Array[Map[K, Double]],
                                                 exact: Boolean,
                                                 seed: Long): Array[(RDD[(K, V)], RDD[(K, V)])] = {
    val random = rdd.mapPartitionsWithIndex { (index, it) =>
      val rng = new XORShiftRandom(seed + index)
      it.map { case (k, v) => ((k, rng.nextDouble()), v) }
    }

    // Every record gets a position in [0, 1) within its key.
    val positioned: RDD[(K, V, Double)] = if (exact) {
      // The records of a key, in random order, are spread evenly over [0, 1) from the key's own
      // random offset, so keys with fewer records than folds still spread over all the folds.
      val counts = rdd.countByKey()
      val partitioner = new HashPartitioner(rdd.partitions.length) {
        override def getPartition(key: Any): Int = super.getPartition(key.asInstanceOf[(K, Double)]._1)
      }
      implicit val byPosition: Ordering[(K, Double)] = Ordering.by(_._2)
      random.repartitionAndSortWithinPartitions(partitioner)
        .mapPartitions { it =>
          val ranks = mutable.Map.empty[K, Long]
          val offsets = mutable.Map.empty[K, Double]
          it.map { case ((k, _), v) =>
            val rank = ranks.getOrElse(k, 0L)
            ranks(k) = rank + 1
            val offset = offsets.getOrElseUpdate(k, new XORShiftRandom(seed + k.##).nextDouble())
            (k, v, (rank.toDouble / counts(k) + offset) % 1)
          }
        }
    } else {
      random.map { case ((k, u), v) => (k, v, u) }
    }

    val keys = weights.flatMap(_.keys).distinct
    val bounds = weights.scanLeft(keys.map(_ -> 0.0).toMap) { (lower, w) =>
      keys.map(k => k -> (lower(k) + w.getOrElse(k, 0.0))).toMap
    }
    bounds.sliding(2).map { case Array(lower, upper) =>
      def inFold(k: K, p: Double): Boolean = lower.contains(k) && p >= lower(k) && p < upper(k)
      val train = positioned.filter { case (k, _, p) => !inFold(k, p) }.map { case (k, v, _) => (k, v) }
      val validation = positioned.filter { case (k, _, p) => inFold(k, p) }.map { case (k, v, _) => (k, v) }
      (train, validation)
    }.toArray
  }
}
