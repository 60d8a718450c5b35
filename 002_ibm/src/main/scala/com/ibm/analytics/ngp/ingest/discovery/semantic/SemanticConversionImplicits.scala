package com.ibm.analytics.ngp.ingest.discovery.semantic

import com.ibm.analytics.ngp.ingest.metadata.MetadataImplicits._
import com.ibm.analytics.ngp.ingest.discovery.reveal.{RevealSpec, RevealFormat}
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types._

/**
  * Set of implicits that offer functionality associated with semantic type discovery
  */
object SemanticConversionImplicits {

  /**
    * Ensure discovered column spec can be used to create a meta data instance.
    */
  implicit class ColumnSpecUtils(columnSpec: SemanticColumnSpec) {

    /**
     * Nests the type under COLUMN_SPEC. metadata2ColumnSpec reads it back from that same nesting,
     * so both must change together.
     */
    def columnSpec2Metadata(): Metadata = {
      val builder = new MetadataBuilder().set(SemanticInputFormats.TYPE, columnSpec.semanticType)
      new MetadataBuilder().set(SemanticInputFormats.COLUMN_SPEC, builder.build()).build()
    }
  }

  /**
    * Ensure a dataframe that carries a reveal column specification (meta data) can reveal itself.
    */
  implicit class DataFrameUtils(df: DataFrame) {

    def reveal(rs: RevealSpec): DataFrame = {
      RevealFormat(df, rs)
    }
  }

  /**
    * Enable meta data instances to deliver column type information for reveal actions.
    */
  implicit class MetadataUtils(m: Metadata) {

    /**
      * Convert to a column specification. It reads the semantic type from the nested column spec entry.
      *
      * @return SemanticColumnSpec
      */
    def metadata2ColumnSpec(): SemanticColumnSpec = {
      // read spec
      val spec = m.getMetadata(SemanticInputFormats.COLUMN_SPEC)

      // Spark metadata getters throw when a key is absent, so metadata lacking the nested column
      // spec or its type fails here.
      new SemanticColumnSpec(spec.getString(SemanticInputFormats.TYPE))
    }
  }

  implicit class ValueConverterUtils(valueConverter: SemanticValueConverter) {

    /**
     * Reuses columnSpec2Metadata, so converter metadata gets the same nested layout that
     * metadata2ColumnSpec reads.
     */
    def valueConverter2Metadata(): Metadata = {
      val parameters = valueConverter.parameters
      val valueType = valueConverter.valueType
      val columnSpec = new SemanticColumnSpec(valueType).withParameters(parameters)
      columnSpec.columnSpec2Metadata()
    }

  }

}
