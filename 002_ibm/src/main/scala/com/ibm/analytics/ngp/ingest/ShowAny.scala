/*
 * Zips a label array with a value array, index by index, into rows of two small case classes meant
 * for building visualisation data.
 */
package com.ibm.analytics.ngp.ingest

private[ingest] case class dfForViz(org: String, count: Double)

private[ingest] case class dfForDistribViz(org: String, count: Long)

/**
  * Functions needed to generate vizualisation
  */
trait ShowAny {
  val debug: Boolean = false

  /**
   * Iterates over inputL's indices, so inputV must be at least as long (extra values are ignored,
   * a shorter inputV throws); an empty inputL yields an empty Seq.
   */
  def buildSeqFromArrLong(inputL: Array[String], inputV: Array[Long]): Seq[dfForDistribViz] = {
    var result = scala.collection.mutable.ArrayBuffer[dfForDistribViz]()

    for (j <- 0 to inputL.length - 1) {
      // debug defaults to false; an implementing class can override it to print each pair.
      if (debug)
        println(s"buildSeqFromArrLong:$j:${inputL(j)}${inputV(j)}")
      val r: dfForDistribViz = new dfForDistribViz(inputL(j), inputV(j))
      result += r

    }
    result
  }

  /**
   * Same pairing as buildSeqFromArrLong, but for Double values and with no debug printing.
   */
  def buildSeqFromArrDouble(inputL: Array[String], inputV: Array[Double]): Seq[dfForViz] = {
    var result = scala.collection.mutable.ArrayBuffer[dfForViz]()

    for (j <- 0 to inputL.length - 1) {
      val r: dfForViz = new dfForViz(inputL(j), inputV(j))
      result += r

    }
    result
  }

}
