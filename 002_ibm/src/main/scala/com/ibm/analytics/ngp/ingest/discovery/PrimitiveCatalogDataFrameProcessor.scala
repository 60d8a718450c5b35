package com.ibm.analytics.ngp.ingest.discovery

import com.ibm.analytics.ngp.ingest.catalog.CatalogDataFrameProcessor
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{DataFrame, SQLContext}

class PrimitiveCatalogDataFrameProcessor extends CatalogDataFrameProcessor {

  /**
    * This is aimed at converting data types to the catalogued types.
    *
    * @param df         input data frame
    * @param schema     catalog schema
    * @param sqlContext the SQLContext.
    * @return new data frame with conforming schema to catalog schema
    */
  override def process(df: DataFrame, schema: StructType, sqlContext: SQLContext): DataFrame = {
    import ConversionImplicits._
    // Columns are matched by position, so the schema needs at least as many fields as the data
    // frame. Each data frame column name must also exist in the schema, or the lookups throw.
    val originalDataTypes = df.schema.fields.map(_.dataType.dataType2ValueType())
    val desiredDataTypes = schema.fields.map(_.dataType.dataType2ValueType())
    var dfr = df

    // conform data frame schema to the catalogued data type when necessary
    val columns = dfr.columns
    originalDataTypes.zipWithIndex.foreach { case (x, i) =>
      val desiredType = desiredDataTypes(i)
      val colName = columns(i)
      val metadata = schema(colName).metadata
      val column = dfr(colName)
      if(x != desiredType) {
        // Only string sources are parsed. The converter gets no formats, so any parsing rules come
        // from getParameters.
        if(x == ValueType.STRING) { // string to other conversions are done via UDFs using a converter
          val udf = PrimitiveUDF.UDF(
            ValueConverter(
              getParameters(desiredType),
              desiredType,
              Array[String]()
            )
          ).toUdf_Any()
          dfr = dfr.withColumn(colName, udf(column).as(colName, metadata))
        }
        else { // remaining columns only get the catalog metadata attached
          dfr = dfr.withColumn(colName, column.as(colName, metadata))
        }
      }
      else
        // Columns whose types already match are still replaced, so every column carries the
        // catalog metadata.
        dfr = dfr.withColumn(colName, column.as(colName, metadata))
    }

    dfr
  }

  private def getParameters(valueType: ValueType.ValueType) : Map[String, Any] = {
    valueType match {
      // Timestamp strings are parsed with one fixed pattern; every other type gets empty
      // parameters.
      case ValueType.TIMESTAMP =>
        // TODO find a dynamic way to come up with  the formats
        Map("timestampFormat" -> "yyyy-MM-dd HH:mm:ss.S")
      case _ => Map()
    }
  }
}
