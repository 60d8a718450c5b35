/*
 * String constants for media types, plus a lookup from short format names such as "csv" or "docx"
 * to those strings.
 */
package com.ibm.analytics.ngp.ingest.util

object CommonMediaTypes {

  val TEXT_CSV = "text/csv"

  val TEXT_PLAIN = "text/plain"

  val TEXT_TAB_SEPERATED_VALUES = "text/tab-separated-values"

  val APPLICATION_AVRO = "application/avro"

  val APPLICATION_PARQUET = "application/x-parquet"

  val APPLIATION_JSON = "application/json"

  val APPLICATION_JAVA_ARCHIVE = "application/java-archive"
  val APPLICATION_ZIP = "application/zip"

  val APPLICATION_PDF = "application/pdf"
  val APPLICATION_DOC = "application/msword"

  val APPLICATION_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"

  val APPLICATION_DW = "dataworks"//TODO - add MIME type

  def convertToMimeType(inType:String):String = {
    inType match {
      case "csv" => TEXT_CSV
      case "tsv" => TEXT_TAB_SEPERATED_VALUES
      case "avro" => APPLICATION_AVRO
      case "parquet" => APPLICATION_PARQUET
      case "json" => APPLIATION_JSON
      case "jar" => APPLICATION_JAVA_ARCHIVE
      case "zip" => APPLICATION_ZIP
      case "pdf" => APPLICATION_PDF
      case "doc" => APPLICATION_DOC
      case "docx" => APPLICATION_DOCX
      case "dataworks" => APPLICATION_DW
      // Matching is exact and case-sensitive, so "CSV", "txt", an empty string or null all fall
      // back to text/csv.
      case _ => TEXT_CSV
    }
  }
}
