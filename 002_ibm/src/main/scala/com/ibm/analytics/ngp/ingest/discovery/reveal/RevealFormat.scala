package com.ibm.analytics.ngp.ingest.discovery.reveal

import org.apache.spark.sql.types.{BooleanType, StringType, StructField, StructType}
import org.apache.spark.sql.DataFrame

/**
 * The transformed output data format is either a String or a complex type (struct)
 */
object RevealFormat {

  /**
   * Field order matters: the reveal checks read field 0 as the value and field 1 as the flag.
   */
  val RevealStruct = StructType(Seq(StructField("value", StringType, true),
                                    StructField("revealed", BooleanType, true)))

  def apply(df: DataFrame, rs: RevealSpec): DataFrame =
    rs.revealType match {
      case StringType => RevealAsString(df, rs)
      case _ => RevealAsStruct(df, rs)
    }
}
