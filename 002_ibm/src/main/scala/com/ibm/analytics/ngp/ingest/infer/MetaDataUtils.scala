package com.ibm.analytics.ngp.ingest.infer

import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.{MetadataBuilder, StructType}
import org.slf4j.{Logger, LoggerFactory}
import scala.collection.mutable.ArrayBuffer

/**
 * Some utilities used to add inferred type info to the metadata of
 * a DataFrame.
 *
 */
object MetaDataUtils {

  private val logger: Logger = LoggerFactory.getLogger(getClass)

  val DISCOVERED_DATA_TYPES = "DiscoveredDataTypes"

  val TYPE = "inferred_type"

  val DISCOVERED_DATA_TYPE_PERCENTAGES = "DiscoveredDataTypePercentages"

  /**
   * Put the inferred info in Column Metadata:
   * Inferred Types - array of discovered data types
   * percentage - array of percentages of each discovered type
   * Inferred Type - single type to use when loading from a text based source.
   *
   * @param df  the source dataframe.
   * @param oldDF  the old source dataframe which may be inferring values from.
   * @param inferredInfo  the full set of inferred type information.
   * @param inferedType  the types used to create the returned dataframe.
   * @return a new DataFrame instance with the inferred info in the column metadata.
   */
  private[infer] def withMetadata(df: DataFrame, oldDF: DataFrame,
      inferredInfo: Array[InferColTypes], inferedType: StructType): DataFrame = {

    logger.info(s"Putting the inferred info in Column Metadata: inferredType - $inferedType")

    df.schema
    val cols = df.columns
    var newDF = df
    // Columns are matched to inferredInfo, oldDF and inferedType by position, so all three must
    // share df's column order. indexOf returns the first match, so a repeated name always uses the
    // first column's info.
    for (col <- cols) {
      val infoArrays = generateInferColumnMetaArrays(cols, cols.indexOf(col), inferredInfo)
      // Counts of 3 and 1 give percentages 75.0 and 25.0. A zero total gives NaN.
      val totalOccurance = infoArrays.map(x => x._2).sum
      // withColumn with an existing name replaces that column in place. Metadata already on oldDF
      // wins over the fresh counts, but inferred_type is always rewritten.
      newDF = newDF.withColumn(col, newDF.col(col).as(col,
        new MetadataBuilder()
          .putStringArray(DISCOVERED_DATA_TYPES,
            if (oldDF.schema(cols.indexOf(col)).metadata.contains(DISCOVERED_DATA_TYPES))
              oldDF.schema(cols.indexOf(col)).metadata.getStringArray(DISCOVERED_DATA_TYPES)
            else
              infoArrays.map(x => x._1))
          .putDoubleArray(DISCOVERED_DATA_TYPE_PERCENTAGES,
            if (oldDF.schema(cols.indexOf(col)).metadata.contains(DISCOVERED_DATA_TYPE_PERCENTAGES))
              oldDF.schema(cols.indexOf(col)).metadata.getDoubleArray(DISCOVERED_DATA_TYPE_PERCENTAGES)
            else
              infoArrays.map(x => (x._2 * 100 / totalOccurance)))
          .putString(TYPE, inferedType(cols.indexOf(col)).dataType.toString)
          .build())
      )
    }
    newDF
  }

  private def generateInferColumnMetaArrays(cols: Array[String], colIndex: Int,
      inferredInfo: Array[InferColTypes]): Array[(String, Double)] = {
    val res = ArrayBuffer[(String, Double)]()

    // Types and percentages are both read from this one array, so they stay paired in the same
    // order.
    for ((k, v) <- inferredInfo(colIndex).typeMap) {
      res += Tuple2(k.toString, v.toDouble)
    }
    res.toArray
  }

}
