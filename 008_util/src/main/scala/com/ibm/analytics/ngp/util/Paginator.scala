/*
 * Serves numbered pages of rows from a DataFrame without collecting the whole dataset, either as
 * text lines or as a JSON array of objects. Both public methods go through the private getRows,
 * which counts rows per partition once (cached in arrPartSize), picks the partitions that span the
 * requested 1-based range, and runs one Spark job per partition to pull out just those rows. The
 * cached counts are shared by every later call on the same instance.
 */
package com.ibm.analytics.ngp.util

import org.apache.log4j.Logger
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, Row}
import org.apache.spark.sql.catalyst.util.DateTimeUtils
import org.apache.spark.sql.types._
import spray.json.JsString

class Paginator(inputDF: DataFrame) {
  /**
   * Transient and lazy, so the logger is not serialized with the instance and is created on first
   * use.
   */
  @transient private[this] lazy val logger = Logger.getLogger(classOf[Paginator])
  val df = inputDF
  /**
   * Row count per partition, filled on the first getRows call and reused afterwards.
   */
  var arrPartSize = Array.empty[Int]
  val colNames =
    "[" + inputDF.columns.mkString(",") + "]"

  /**
   * Runs a job only on the listed partitions and returns their row counts in that order.
   */
  private def getPartSize[T](rdd: RDD[T], seqInt: Seq[Int]): Array[Int] =
    rdd.sparkContext.runJob(rdd, (iter: Iterator[T]) => iter.size, seqInt)

  private def getAllPartSize[T](rdd: RDD[T]): Array[Int] =
    rdd.sparkContext.runJob(rdd, (iter: Iterator[T]) => iter.size)

  // Collects the rows numbered start..end (1-based) within each of the given partitions
  private def zipPart[T](rdd: RDD[T], seqInt: Seq[Int], start: Long,
                         end: Long): Array[List[T]] = rdd
    .sparkContext
    .runJob(rdd, (iter: Iterator[T]) => {
      var listRows = List[T]()
      var i: Int = 1
      var rowsReadSoFar: Long = 0
      // Stops as soon as the requested number of rows is collected; if the partition ends first,
      // fewer rows are returned.
      while (iter.hasNext && rowsReadSoFar < end - start + 1) {
        val elm = iter.next
        if (i >= start && i <= end) {
          listRows = listRows :+ elm
          rowsReadSoFar = rowsReadSoFar + 1
        }
        i = i + 1
      }
      listRows
    }, seqInt)

  /**
    * Get rows in string format
    *
    * @param start - starting row number
    * @param end - ending row number
    * @return string containing new-line separated rows
    */
  def getRows(start: Long, end: Long): String = {
    // Lines are numbered from start; with start 5 the output is "0: [a,b]", then "5: ...", "6:
    // ...".
    val arrRows: Array[List[Row]] = getRows(df.rdd, start, end)
    var strRows: String = "0: " + colNames + "\n"
    var i:Long = start

    for (arrRow <- arrRows) {
      for (row <- arrRow) {
        strRows += s"$i: " + row.toString + "\n"
        i = i + 1
      }
    }
    strRows
  }

  /**
    * Get rows in JSON format
    *
    * @param start - starting row number
    * @param end - ending row number
    * @return string containing rows in JSON format
    */
  def getRowsInJsonFormat(start: Long, end: Long): String = {
    val arrRows: Array[List[Row]] = getRows(df.rdd, start, end)

    val rowSchema: StructType = inputDF.schema
    val jsonRows: StringBuilder = new StringBuilder

    for (arrRow <- arrRows) {
      for (row <- arrRow) {

        def valWriter(dataType: DataType, value: Any): Unit = {
          (dataType, value) match {
            // A null value or NullType column is written as a bare null before any typed case can
            // match.
            case (_, null) | (NullType, _) => jsonRows.append("null")
            case (StringType, v) =>
              // JsString escapes quotes and control characters in the value.
              jsonRows.append(JsString(v.toString).compactPrint)
            case (TimestampType, v: java.sql.Timestamp) =>
              jsonRows.append("\"" + v.toString + "\"")
            case (IntegerType, v: Int) => jsonRows.append(v.toString)
            case (ShortType, v: Short) => jsonRows.append(v.toString)
            case (FloatType, v: Float) => jsonRows.append(v.toString)
            case (DoubleType, v: Double) => jsonRows.append(v.toString)
            case (LongType, v: Long) => jsonRows.append(v.toString)
            case (DecimalType(), v: Decimal) =>
              jsonRows.append(v.toJavaBigDecimal.toString)
            case (DecimalType(), v: java.math.BigDecimal) =>
              jsonRows.append(v.toString)
            case (ByteType, v: Byte) => jsonRows.append(v.toInt.toString)
            case (BinaryType, v: Array[Byte]) =>
              // Binary values become quoted Base64 strings.
              jsonRows.append("\"" + java.util.Base64.getEncoder.encodeToString(v) + "\"")
            case (BooleanType, v: Boolean) => jsonRows.append(v.toString)
            case (DateType, v: java.sql.Date) =>
              jsonRows.append("\"" + v.toString + "\"")
            // Nested structs recurse, writing fields in schema order as "name" : value, separated
            // by commas.
            case (st: StructType, row: Row) =>
              val fields: Array[StructField] = st.fields
              jsonRows.append("{ ")
              for (i <- fields.indices) {
                val field: StructField = fields(i)
                val fieldValue: Any = row.get(i)
                jsonRows.append("\"" + field.name + "\" : ")
                valWriter(field.dataType, fieldValue)
                if (i < fields.length - 1) {
                  jsonRows.append(",")
                }
              }
              jsonRows.append(" }")
            // Any other type/value pair is logged and rejected with IllegalArgumentException,
            // aborting the whole page.
            case (dt, v) =>
              val msg = s"Failed to convert value $v " +
                s"(class of ${v.getClass}}) with the type of $dt to JSON."
              logger.error(msg)
              throw new IllegalArgumentException(msg)
          }
        }

        // Each row is written as a struct followed by ","; the final comma is removed by
        // stripSuffix.
        valWriter(rowSchema, row)
        jsonRows.append(",")
      }
    }
    "[ " + jsonRows.toString.stripSuffix(",") + " ]"
  }

  private def getRows[T](rdd: RDD[T], start: Long, end: Long): Array[List[T]] = {
    if (arrPartSize.length == 0)
      arrPartSize = getAllPartSize(rdd)

    var arrRows = Array.empty[List[T]]
    var listParts = List[Int]()
    var cumulativeSize: Long = 0
    var flagStop: Boolean = false
    var startInPart = -1L
    var i = 0

    while (i < arrPartSize.length && !flagStop) {
      val curPartSize = arrPartSize(i)
      logger.info("curPartSize : " + curPartSize + " cumulativeSize : " + cumulativeSize)
      // Once start falls at or before the end of a partition, that partition and each later one
      // are added until one also covers end. With sizes [3,4,5] and rows 5..9, partitions 1 and 2
      // are chosen and startInPart is 2.
      if (start <= cumulativeSize + curPartSize) {
        listParts = listParts :+ i
        logger.info("Adding part: " + i)

        if (startInPart == -1) {
          startInPart = start - cumulativeSize
          logger.info("startInPart = " + startInPart)
        }

        if (end <= (cumulativeSize + curPartSize)) {
          flagStop = true
        }
      }

      cumulativeSize = cumulativeSize + curPartSize.toLong
      i = i + 1
    }

    // A start past the last row selects no partition and yields an empty array.
    if (listParts.size > 0) {
      var rowsToBeRead = end - start + 1
      // endInPart may exceed the partition size; zipPart then returns only what the partition
      // holds. In the example, partition 1 is read for rows 2..6 and gives 3 rows.
      var endInPart = startInPart + rowsToBeRead - 1
      var arr = Array.empty[List[T]]

      for (part <- listParts) {
        logger.info("Fetching rows from part " + part + " startInPart = " + startInPart + " endInPart = " + endInPart)
        arr = zipPart(rdd, Seq(part), startInPart, endInPart)
        // A single-partition job returns a one-element array, so arr(0) is that partition's row
        // list.
        logger.info("Completed reading " + arr(0).size + " rows")
        rowsToBeRead = rowsToBeRead - arr(0).size

        // the remaining rows continue from the beginning of the next part
        if (rowsToBeRead > 0) {
          // In the example, 2 rows remain, so partition 2 is read for rows 1..2.
          startInPart = 1
          endInPart = rowsToBeRead
        }

        arrRows = arrRows ++ arr
      }
    }

    arrRows
  }
}

object Paginator {
  /**
   * Factory so callers can write Paginator(df) without new.
   */
  def apply(inputDF: DataFrame): Paginator = new Paginator(inputDF)
}
