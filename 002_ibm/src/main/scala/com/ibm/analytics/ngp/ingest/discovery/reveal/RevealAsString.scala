/*
 * Classifies row values that are strings or other types as valid, invalid or null, and supplies
 * the string-specific decoration, row filters and statistics used by the reveal flow that apply
 * hands off to. Invalid values are strings beginning with PrimitiveUDF.MARKER, and "true nulls"
 * are nulls or empty strings. decorate either strips the marker or swaps it for the spec's
 * brackets. getFilterFunction returns a predicate that counts matching values among the selected
 * columns. accumulate records per-column 0/1 flags for each row in a RevealAccumulator.
 */
package com.ibm.analytics.ngp.ingest.discovery.reveal

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, Row}

import com.ibm.analytics.ngp.ingest.discovery.PrimitiveUDF

private[reveal] object RevealAsString extends RevealAny {

  def apply(df: DataFrame, rs: RevealSpec): DataFrame = reveal(df, rs)

  override def decorate(rdd: RDD[Row], rs: RevealSpec): RDD[Row] = {
    // With brackets the marker is replaced by them; otherwise it is simply removed.
    val decorator = if (rs.hasBrackets()) DecorateString() else StripString()
    val suppressBrackets = rs.suppressBrackets
    // When brackets are suppressed, rows pass through with any marker prefix still in place.
    if (!suppressBrackets) {
      // Rows are rebuilt positionally, so column order and count are preserved; only String values
      // change.
      rdd.map(r => Row(r.toSeq.map(v => decorator(rs.brackets, v)): _*))
    }
    else {
      rdd
    }
  }

  /**
   * Any filter other than VALID, INVALID or NULL falls through to AtLeastNNulls, whose notion of
   * null also counts marked strings.
   */
  override def getFilterFunction(filter: RevealFilterType.RevealFilterType) : (Int, Row, Array[Int], Set[Int]) => Boolean = {
    if (filter == RevealFilterType.VALID) AtLeastNValids()
    else if (filter == RevealFilterType.INVALID) AtLeastNInvalids()
    else if (filter == RevealFilterType.NULL) AtLeastNTrueNulls()
    else AtLeastNNulls()
  }

  private object AtLeastNTrueNulls extends Serializable {
    def apply(): AtLeastNTrueNulls = new AtLeastNTrueNulls()

    /**
     * A null String reference does not match the typed pattern, so it reaches the default case and
     * still counts as a true null.
     */
    def isTrueNull(v: Any) : Boolean = v match {
      case s: String => s == null || s.isEmpty
      case _ => v == null
    }
  }

  private class AtLeastNTrueNulls extends ((Int, Row, Array[Int], Set[Int]) => Boolean) with Serializable {
    def apply(n : Int, r : Row, selected : Array[Int], revealed : Set[Int]): Boolean = {
      //does this row have at least n nulls or empty strings?
      var numTrueNulls: Int = 0
      var i: Int = 0
      // Scanning stops as soon as n matches are found; with n <= 0 the loop never runs and the row
      // passes.
      while (i < selected.length && numTrueNulls < n) {
        if (AtLeastNTrueNulls.isTrueNull(r(selected(i)))) {
          numTrueNulls += 1
        }
        i += 1
      }
      numTrueNulls >= n
    }
  }

  private object AtLeastNInvalids extends Serializable {
    def apply(): AtLeastNInvalids = new AtLeastNInvalids()
    def isInvalid(v: Any) : Boolean = v match {
      // Only strings can be invalid; any non-string value, including a number, is never counted
      // here.
      case s: String => s != null && s.startsWith(PrimitiveUDF.MARKER)
      case _ => false
    }
  }

  private class AtLeastNInvalids extends ((Int, Row, Array[Int], Set[Int]) => Boolean) with Serializable {
    def apply(n : Int, r : Row, selected : Array[Int], revealed : Set[Int]): Boolean = {
      //does this row have at least n invalid values?
      var numInvalids: Int = 0
      var i: Int = 0
      while (i < selected.length && numInvalids < n) {
        if (AtLeastNInvalids.isInvalid(r(selected(i)))) {
          numInvalids += 1
        }
        i += 1
      }
      numInvalids >= n
    }
  }

  private object AtLeastNValids extends Serializable {
    def apply(): AtLeastNValids = new AtLeastNValids()
    def isValid(v: Any) : Boolean = v match {
      // Non-string values are valid whenever they are non-null.
      case s: String => s != null && !s.isEmpty && !s.startsWith(PrimitiveUDF.MARKER)
      case _ => v != null
    }
  }

  private class AtLeastNValids extends ((Int, Row, Array[Int], Set[Int]) => Boolean) with Serializable {
    def apply(n : Int, r : Row, selected : Array[Int], revealed : Set[Int]): Boolean = {
      //does this row have at least n valid values?
      var numValids: Int = 0
      var i : Int = 0
      while (i < selected.length && numValids < n) {
        if (AtLeastNValids.isValid(r(selected(i)))) {
          numValids += 1
        }
        i += 1
      }
      numValids >= n
    }
  }

  private object AtLeastNNulls extends Serializable {
    def apply(): AtLeastNNulls = new AtLeastNNulls()
    def isNull(v: Any) : Boolean = v match {
      // Unlike isTrueNull, a marked (invalid) string also counts, so NULL and the default filter
      // differ only on marked values.
      case s: String => s == null || s.isEmpty || s.startsWith(PrimitiveUDF.MARKER)
      case x => x == null
    }
  }

  private class AtLeastNNulls extends ((Int, Row, Array[Int], Set[Int]) => Boolean) with Serializable {
    def apply(n : Int, r : Row, selected : Array[Int], revealed : Set[Int]): Boolean = {
      //does this row have at least n nulls?
      var numNulls: Int = 0
      var i : Int = 0
      while (i < selected.length && numNulls < n) {
        if (AtLeastNNulls.isNull(r(selected(i)))) {
          numNulls += 1
        }
        i += 1
      }
      numNulls >= n
    }
  }

  private object StripString extends Serializable {
    def apply(): StripString = new StripString()
  }
  private class StripString extends ((Tuple2[String,String], Any) => Any) with Serializable {
    def apply(b: Tuple2[String,String], s: Any) : Any = {
      s match {
        // MARKER_LENGTH characters are dropped, so a marked value yields just the text after the
        // marker.
        case x: String => if (x.startsWith(PrimitiveUDF.MARKER)) x.substring(PrimitiveUDF.MARKER_LENGTH) else x
        case _ => s
      }
    }
  }

  private object DecorateString extends Serializable {
    def apply(): DecorateString = new DecorateString()
  } 
  private class DecorateString extends ((Tuple2[String,String], Any) => Any) with Serializable {
    def apply(b: Tuple2[String,String], s: Any) : Any = {
      s match {
        case x: String => withBrackets(b, x)
        case _ => s
      }
    }

    /**
     * With brackets ("[", "]"), a marked value becomes "[" + text after the marker + "]"; unmarked
     * strings are returned unchanged.
     */
    private def withBrackets(b: Tuple2[String,String], s : String) : String = {
      if (s.startsWith(PrimitiveUDF.MARKER))
        b._1 + s.substring(PrimitiveUDF.MARKER_LENGTH) + b._2
      else
        s
    }
  }

  override def accumulate(n: Int, r: Row, selected: Array[Int], revealed: Set[Int], a: RevealAccumulator) : Unit = {
    // Stats cover every column of the row, not just the selected ones, giving one RevealStats per
    // column index.
    val revealedStats = (0 until r.size).map(i => {
      val v : Any = r(i)
      RevealStats(if (AtLeastNValids.isValid(v)) 1 else 0, if (AtLeastNInvalids.isInvalid(v)) 1 else 0, if (AtLeastNTrueNulls.isTrueNull(v)) 1 else 0)
    })
    a.add(new RevealCounter(revealedStats.toArray[RevealStats]))
  }

}
