package com.ibm.analytics.ngp.ingest.discovery.reveal

import com.ibm.analytics.ngp.ingest.discovery.DiscoveryUtils._
import com.ibm.analytics.ngp.ingest.metadata.MetadataImplicits._
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types.{MetadataBuilder, StringType, StructField, StructType}
import org.apache.spark.sql.{DataFrame, Row}

/**
  * RevealAny contains the base implementation to reveal date-times, numbers and other types
  * Each data type-specific component extends this base to provide the final RevealXxx implementation
  */

private[reveal] trait RevealAny extends Serializable {

  /**
    * Attempt to reveal the types of the specified - or every - column of a data frame belonging to
    * one of the following types: `Integer`, `Long`, `Double`, `Float`, `Decimal[p,s]` or `DateTime`
    *
    * @param df             the input data frame
    * @param rs             helps to tune the data type revelation process
    * @return a data frame with revealed columns data types
    */

  def reveal(
              df: DataFrame,
              rs: RevealSpec
            ) : DataFrame = {

    // Get the column names
    val columns: Array[String] = df.columns

    rs.pass

    // Accumulates the stats
    val accumulator = new RevealAccumulator(
      new RevealCounter(
        Array.fill[RevealStats](columns.size)(RevealStats())
      )
    )
    df.sqlContext.sparkContext.register(accumulator)

    // Map each column index to its name
    val all = Array.tabulate(columns.length) {
      // Keys are positions in the input frame's columns and stay meaningful only while the output
      // keeps that column order.
      i => (i, columns(i))
    }.toMap

    // An empty column list selects every column.
    val selected = if (rs.columns.isEmpty) {
      all
    } else {
      // Requested names that are not in the frame are dropped without error.
      all.filter(p => rs.columns.contains(p._2))
    }

    val filter = getFilterFunction(rs.filter)

    val size = if (rs.mode == "all") selected.size else 1

    val bFilter = true

    val selectedIndexes = selected.keys.toArray

    val unknown: RDD[Row] = df.rdd
      .filter {
        r => accumulate(columns.length, r, selectedIndexes, rs.revealed, accumulator); bFilter
      }

    // postProcess reads the selected indexes against the output frame, so createSchema must keep
    // the input's column count and order.
    postProcess (
      df.sqlContext.createDataFrame(decorate(unknown, rs), createSchema(df, rs)), selected.keys.toArray, accumulator
    )

  }

  /**
    * Traverses the study data set one last time to set the metadata for each column.
    *
    * @param df       the data frame structure after the data types are revealed
    * @param selected the columns which were candidate for the type broadcast
    * @param a        the accumulator of the reveal stats per column
    * @return the input data frame with the discovered data quality set into each selected column metadata
    */
  private def postProcess(df: DataFrame, selected: Array[Int], a: RevealAccumulator): DataFrame = {

    // Reassigned once per selected column, each step building on the previous frame.
    var result = df

    // Forces the evaluation so that the accumulator is updated before its value is read
    df.rdd.count()

    // Names come from the output frame and are matched to accumulator slots by position.
    val columns = df.columns

    // Set the data quality percentages of each selected column
    a.value.data.zipWithIndex.foreach { case (x, i) =>
      // Unselected columns still have a slot but get no metadata.
      if (selected.contains(i)) {
        val colName = columns(i)
        // Starts from the column's existing metadata, so entries set earlier, such as
        // REVEALED_TYPE, are kept.
        val metadata = new MetadataBuilder().set(result.schema(colName).metadata)
          .set(DISCOVERED_DATA_QUALITY, x.percentages).build()
        // Reusing the same name replaces the column in place instead of appending a new one.
        result = result.withColumn(colName, result.col(colName).as(colName, metadata))
      }
    }
    result
  }

  /**
    * The base row processor which is called once per row per column
    *
    * @param n        the total number of columns
    * @param r        the current row
    * @param selected the list of candidate columns indexes for revelation
    * @param revealed the set of already revealed column indexes
    * @param a        the base array accumulator to keep track of discovered types
    *
    * @note the accumulator must be of the same length as the total number of the data frame columns
    *       to keep the code simple.
    */
  def accumulate(
                  n: Int, // the number of columns
                  r: Row, // the current row
                  selected: Array[Int], // the columns selected for revelation
                  revealed: Set[Int], // already revealed column indexes
                  a: RevealAccumulator // the accumulator
                ): Unit

  /**
    * Used to filter eligible columns during the revelation process
    *
    * @param s a schema field
    * @return true if the field is passable to the next revelation phase, false otherwise
    */
  def passable(s: StructField): Boolean =
    // A column already tagged with REVEALED_TYPE fails this check, so a column revealed in an
    // earlier pass is not tested again.
    s.dataType == StringType && !s.metadata.contains(REVEALED_TYPE)

  /**
    * @param filter returns a filter method applied against a row field. This filter is used to decide whether
    *               to broadcast or not a column data type in the row.
    * @return a method which returns true if the column value in a row is to be considered for revelation
    *         and false otherwise. This method is implemented by the subtypes.
    */
  def getFilterFunction(filter: RevealFilterType.RevealFilterType): (Int, Row, Array[Int], Set[Int]) => Boolean

  /**
    * An additional step to manipulate the Row RDD prior to defining the final data frame
    *
    * @param rdd the row rdd
    * @param rs  the reveal specifications
    * @return the decorated row RDD, identical to the input by default
    */
  def decorate(rdd: RDD[Row], rs: RevealSpec): RDD[Row] = rdd

  /**
    * An additional step to set the schema of the returned data frame
    *
    * @param df the input data frame
    * @param rs the reveal specifications
    * @return the schema of the data frame returned by the reveal method
    */
  def createSchema(df: DataFrame, rs: RevealSpec): StructType = df.schema
}
