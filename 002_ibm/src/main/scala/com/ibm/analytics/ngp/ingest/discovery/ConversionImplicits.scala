/*
 * Implicit helpers that translate between Spark types, locales, column metadata and ColumnSpec
 * values. ColumnSpecUtils writes a ColumnSpec into a Metadata that holds one nested COLUMN_SPEC
 * entry, and MetadataUtils reads that nested entry back. ValueConverterUtils builds a ColumnSpec
 * from a converter's parameters and formats, then reuses the same serialization. DataFrameUtils
 * applies reveal, or a normalizing UDF per column, to a DataFrame.
 */
package com.ibm.analytics.ngp.ingest.discovery

import java.util.Locale

import com.ibm.analytics.ngp.ingest.discovery.PrimitiveUDF.UDF
import com.ibm.analytics.ngp.ingest.discovery.reveal.{RevealFormat, RevealSpec}
import com.ibm.analytics.ngp.ingest.metadata.MetadataImplicits._
import org.apache.spark.sql.types._
import org.apache.spark.sql.DataFrame

/**
  * Convenience package implicit conversions
  */
object ConversionImplicits {

  /**
    * DataType utils
    * @param dataType the data type
    */
  implicit class ValueTypeUtils(dataType: DataType) {
    /**
     * Only the listed numeric and date/time Spark types map to their own value type; every other
     * type, such as BooleanType, DecimalType or StringType, falls back to STRING.
     */
    def dataType2ValueType() : ValueType.ValueType = {
      dataType match {
        case ByteType => ValueType.BYTE
        case ShortType => ValueType.SHORT
        case IntegerType => ValueType.INTEGER
        case LongType => ValueType.LONG
        case FloatType => ValueType.FLOAT
        case DoubleType => ValueType.DOUBLE
        case DateType => ValueType.DATE
        case TimestampType => ValueType.TIMESTAMP
        case _ => ValueType.STRING
      }
    }
  }

  /**
    * Locale utils
    * @param localeName the locale name
    */
  implicit class LocaleUtils(localeName: String) {
    def string2Locale() = {
      localeName match {
        case null => Locale.getDefault
        case _ =>
          // Splits on underscores into language, country and variant. For example "en_US" gives
          // Locale("en", "US", ""), while a name with four or more parts falls back to the JVM
          // default, just as null does.
          val tokens = localeName.split('_')
          tokens.length match {
            case 1 => new Locale(tokens(0), "", "")
            case 2 => new Locale(tokens(0), tokens(1), "")
            case 3 => new Locale(tokens(0), tokens(1), tokens(2))
            case _ => Locale.getDefault
          }
      }
    }
  }

  /**
    * ColumnSpec utils
    * @param columnSpec the columnSpec
    */
  implicit class ColumnSpecUtils(columnSpec: ColumnSpec) {
    def columnSpec2Metadata() = {
      import InputFormats._
      // Each optional field is added only when it is present (non-null, Some, or non-empty
      // formats), so absent fields are left out of the metadata rather than stored as null.
      var builder = new MetadataBuilder()
        .set(TYPE, columnSpec.valueType.toString)
      columnSpec.decimalSeparator match {
        case null => // ignore
        case c => builder = builder.set(DECIMAL_SEPARATOR, c)
      }
      columnSpec.groupingSeparator match {
        case null => // ignore
        case c => builder = builder.set(GROUPING_SEPARATOR, c)
      }
      columnSpec.groupingUsed match {
        case Some(x) => builder = builder.set(GROUPING_USED, x)
        case None => // ignore
      }
      columnSpec.timeZone match {
        case null => // ignore
        case tz =>
          // The time zone is written only for DATE and TIMESTAMP columns; for other types it is
          // dropped even when set.
          columnSpec.valueType match {
            case ValueType.DATE => builder = builder.set(TIME_ZONE, tz)
            case ValueType.TIMESTAMP => builder = builder.set(TIME_ZONE, tz)
            case _ => // ignore
          }
      }
      columnSpec.formats match {
        case x if x.nonEmpty => builder = builder.set(FORMATS, x)
        case _ => // ignore
      }
      columnSpec.locale match {
        case null => // ignore
        case locale => builder = builder.set(LOCALE, locale)
      }
      // The collected fields are wrapped under the single COLUMN_SPEC key, which is the shape
      // metadata2ColumnSpec reads back.
      new MetadataBuilder().set(COLUMN_SPEC, builder.build()).build()
    }

    /**
     * Overlays the spec's separators, grouping flag, time zone and locale onto the given
     * parameters, replacing existing keys. Unlike columnSpec2Metadata, the time zone is copied for
     * every value type and formats are not included.
     */
    def columnSpec2Params(original: Map[String, Any]): Map[String, Any] = {
      import InputFormats._
      var result = original
      columnSpec.decimalSeparator match {
        case null => // ignore
        case c => result = result + (DECIMAL_SEPARATOR -> c)
      }
      columnSpec.groupingSeparator match {
        case null => // ignore
        case c => result = result + (GROUPING_SEPARATOR -> c)
      }
      columnSpec.groupingUsed match {
        case Some(x) => result = result + (GROUPING_USED -> x)
        case None => // ignore
      }
      columnSpec.timeZone match {
        case null => // ignore
        case tz => result = result + (TIME_ZONE -> tz)
      }
      columnSpec.locale match {
        case null => // ignore
        case locale => result = result + (LOCALE -> locale)
      }
      result
    }
  }

  /**
    *
    * @param df the dataframe
    */
  implicit class DataFrameUtils(df: DataFrame) {
    /**
      * Convenience method for reveal transform
      * @param rs the reveal spec
      */
    def reveal(rs: RevealSpec): DataFrame = {
      RevealFormat(df, rs)
    }

    /**
      * Convenience method to normalize
      * a dataframe
      */
    def normalize(): DataFrame = {
      // Each pass replaces one column of the accumulated _df and keeps its name. The replacement
      // is a UDF from a ValueConverter with empty parameters, typed by ValueType.normalize applied
      // to the column's Spark type.
      var _df = df
      val columns = df.columns
      columns.foreach( colName => {
        val column = df.col(colName)
        val valueType = ValueType.normalize(df.schema(colName).dataType)
        val u = UDF(ValueConverter(Map(), valueType)).toUdf_Normalized()
        _df = _df.withColumn(colName, u(column).as(colName))
      })
      _df
    }
  }

  /**
    * ColumnSpec metadata utils
    * @param m the metadata
    */
  implicit class MetadataUtils(m: Metadata) {
    def metadata2ColumnSpec(): ColumnSpec = {
      // Fails if the COLUMN_SPEC entry is missing, and the .get fails if the stored TYPE names no
      // known ValueType. Optional keys missing from the metadata become null, None or an empty
      // array.
      val x = m.getMetadata(InputFormats.COLUMN_SPEC)
      val valueType: ValueType.ValueType = ValueType.find(x.getString(InputFormats.TYPE)).get
      val decimalSeparator: String =
        if (x.contains(InputFormats.DECIMAL_SEPARATOR))
          x.getString(InputFormats.DECIMAL_SEPARATOR)
        else null
      val groupingSeparator: String =
        if (x.contains(InputFormats.GROUPING_SEPARATOR))
          x.getString(InputFormats.GROUPING_SEPARATOR)
        else null
      val groupingUsed: Option[Boolean] =
        if (x.contains(InputFormats.GROUPING_USED))
          Some(x.getBoolean(InputFormats.GROUPING_USED))
        else None
      val timeZone: String =
        if (x.contains(InputFormats.TIME_ZONE))
          x.getString(InputFormats.TIME_ZONE)
        else null
      val formats: Array[String] =
        if (x.contains(InputFormats.FORMATS))
          x.getStringArray(InputFormats.FORMATS)
        else Array()
      val locale: String =
        if (x.contains(InputFormats.LOCALE))
          x.getString(InputFormats.LOCALE)
        else null
      ColumnSpec(valueType, decimalSeparator, groupingSeparator,
        groupingUsed, timeZone, formats, locale)
    }
  }

  implicit class ValueConverterUtils(valueConverter: ValueConverter) {
    /**
      * Serialize a value converter formats and parameters to column metadata
      * @param onlyNull when value converter only encountered null values
      * @return Metadata
      */
    def valueConverter2Metadata(onlyNull: Boolean): Metadata = {
      val parameters = valueConverter.parameters
      val formats = valueConverter.formats
      // When only nulls were seen, the type is recorded as UNKNOWN, but the converter's parameters
      // and formats are still carried over.
      val valueType = if (onlyNull) ValueType.UNKNOWN else valueConverter.valueType
      val columnSpec = ColumnSpec(valueType)
        .withParameters(parameters)
        .withFormats(formats)
      columnSpec.columnSpec2Metadata()
    }
  }
}
