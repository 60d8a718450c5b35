package com.ibm.analytics.ngp.ingest.catalog.query.dsl

private [dsl] abstract class DSLQueryItem {
  val name : String
  val operator : String
  // appends the clause name, operator and the quoted value
  def create(sb: StringBuilder, v: String): Unit = {
    // For example, name "n", operator "=" and v "x" give n="x".
    sb append s"$name$operator" + "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
  }
}
