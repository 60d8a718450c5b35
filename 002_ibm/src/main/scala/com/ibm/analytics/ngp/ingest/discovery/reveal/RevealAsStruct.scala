/*
 * Builds the struct form of reveal output and the per-row logic that judges it. createSchema turns
 * each revealed column into a value/revealed struct. Four classifiers label a cell as valid,
 * invalid, true null or null, and each is paired with a counting class that getFilterFunction
 * hands out as a row filter. accumulate tallies the same labels per column into a
 * RevealAccumulator.
 */
package com.ibm.analytics.ngp.ingest.discovery.reveal

import org.apache.spark.sql.types.{StructField, StructType}
import org.apache.spark.sql.{DataFrame, Row}

/**
 * If we're revealing as a struct we set all revealed columns types as struct. That is a column that was say, Integer
 * gets transformed to a struct in the output schema and that struct contains 2 columns -- a column that contains the
 * actual data that was present in that column as a String, and another column that is a Boolean that is true where
 * we think there's a mismatch between the actual data type and the data value
 *
 */
private[reveal] object RevealAsStruct extends RevealAny {
  def apply(df: DataFrame, rs: RevealSpec): DataFrame = reveal(df, rs)

  /**
   * Column order, names and metadata are kept, so index i still names the same column after the
   * change, which the classifiers' revealed-index checks rely on. Only columns flagged by
   * rs.revealed become nullable RevealStruct fields.
   */
  override def createSchema(df: DataFrame, rs: RevealSpec): StructType = {
    val original = df.schema.toArray
    val coerced =
      Array.tabulate(original.size)(i =>
        if (rs.revealed(i)) StructField(original(i).name, RevealFormat.RevealStruct, true, original(i).metadata)
        else original(i)
      )
    StructType(coerced)
  }

  private object AtLeastNTrueNulls extends Serializable {
    def apply() = new AtLeastNTrueNulls

    /**
     * True null means a null, an empty string, or a revealed struct whose value is null and whose
     * flag is set. A flagged struct with a non-null value does not count.
     */
    def isTrueNull(v: Any, index: Int, revealed: Set[Int]) = v match {
      case v: String => v == null || v.isEmpty
      case null => true
      case v: Row if (revealed.contains(index)) => v.get(0) == null && v.getBoolean(1)
      case _ => false
    }
  }

  /**
   * Counts matches over the selected indices only and stops once n is reached. With n of zero or
   * less the loop never runs and the result is true. For example, with n=2, selected=[0,3,5] and
   * true nulls in columns 0 and 3, it returns true after two cells.
   */
  private class AtLeastNTrueNulls extends Function4[Int, Row, Array[Int], Set[Int], Boolean] with Serializable {
    def apply(n: Int, r: Row, selected: Array[Int], revealed: Set[Int]) = {
      var numTrueNulls = 0
      var i = 0
      while (i < selected.length && numTrueNulls < n) {
        if (AtLeastNTrueNulls.isTrueNull(r(selected(i)), selected(i), revealed)) numTrueNulls = numTrueNulls + 1
        i = i + 1
      }
      numTrueNulls >= n
    }
  }

  private object AtLeastNInvalids extends Serializable {
    def apply() = new AtLeastNInvalids

    /**
     * Only a revealed struct with a non-null value and a set flag is invalid. Plain values never
     * are.
     */
    def isInvalid(v: Any, index: Int, revealed: Set[Int]) = v match {
      case v: Row if (revealed.contains(index)) => v.get(0) != null && v.getBoolean(1)
      case _ => false
    }
  }

  private class AtLeastNInvalids extends Function4[Int, Row, Array[Int], Set[Int], Boolean] with Serializable {
    def apply(n: Int, r: Row, selected: Array[Int], revealed: Set[Int]) = {
      var numInvalids = 0
      var i = 0
      while (i < selected.length && numInvalids < n) {
        if (AtLeastNInvalids.isInvalid(r(selected(i)), selected(i), revealed)) numInvalids = numInvalids + 1
        i = i + 1
      }
      numInvalids >= n
    }
  }

  private object AtLeastNValids extends Serializable {
    def apply() = new AtLeastNValids

    /**
     * Non-string values outside revealed columns always count as valid. Strings count only when
     * non-empty.
     */
    def isValid(v: Any, index: Int, revealed: Set[Int]) = v match {
      case v: String => v != null && !v.isEmpty
      case null => false
      case v: Row if (revealed.contains(index)) => !v.getBoolean(1)
      case _ => true
    }
  }

  private class AtLeastNValids extends Function4[Int, Row, Array[Int], Set[Int], Boolean] with Serializable {
    def apply(n: Int, r: Row, selected: Array[Int], revealed: Set[Int]) = {
      var numValids = 0
      var i = 0
      while (i < selected.length && numValids < n) {
        if (AtLeastNValids.isValid(r(selected(i)), selected(i), revealed)) numValids = numValids + 1
        i = i + 1
      }
      numValids >= n
    }
  }

  private object AtLeastNNulls extends Serializable {
    def apply() = new AtLeastNNulls

    /**
     * Unlike isTrueNull, this accepts any flagged revealed struct whatever its value, so it covers
     * both true nulls and invalids.
     */
    def isNull(v: Any, index: Int, revealed: Set[Int]) = v match {
      case v: String => v == null || v.isEmpty
      case null => true
      case v: Row if (revealed.contains(index)) => v.getBoolean(1)
      case _ => false
    }
  }

  private class AtLeastNNulls extends Function4[Int, Row, Array[Int], Set[Int], Boolean] with Serializable {
    def apply(n: Int, r: Row, selected: Array[Int], revealed: Set[Int]) = {
      var numNulls = 0
      var i = 0
      while (i < selected.length && numNulls < n) {
        if (AtLeastNNulls.isNull(r(selected(i)), selected(i), revealed)) numNulls = numNulls + 1
        i = i + 1
      }
      numNulls >= n
    }
  }

  override def getFilterFunction(filter: RevealFilterType.RevealFilterType): (Int, Row, Array[Int], Set[Int]) => Boolean = {
    import RevealFilterType._
    (filter: @unchecked) match {
      case VALID => AtLeastNValids()
      case INVALID => AtLeastNInvalids()
      case NULL => AtLeastNTrueNulls()
      case _ => AtLeastNNulls()
    }
  }

  /**
   * Every column of the row, not just the selected ones, gets a 0/1 triple (valid, invalid, true
   * null). For example, revealed Row("x", true) gives (0,1,0), Row(null, true) gives (0,0,1) and
   * Row("x", false) gives (1,0,0).
   */
  override def accumulate(n: Int, r: Row, selected: Array[Int], revealed: Set[Int], a: RevealAccumulator): Unit = {
    val revealedStats: Seq[RevealStats] =
      for {i <- 0 until r.size} yield {
      val v = r(i)
      RevealStats(
        if (AtLeastNValids.isValid(v, i, revealed)) 1 else 0,
        if (AtLeastNInvalids.isInvalid(v, i, revealed)) 1 else 0,
        if (AtLeastNTrueNulls.isTrueNull(v, i, revealed)) 1 else 0
      )
    }
    a.add(new RevealCounter(revealedStats.toArray))
  }
}
