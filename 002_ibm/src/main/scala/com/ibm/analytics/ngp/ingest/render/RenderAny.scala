/*
 * Turns parallel arrays of names and Long or Double values into lists of rows, each tagged with
 * one column name.
 */
package com.ibm.analytics.ngp.ingest.render

case class longValues(name: String, value: Long, column: String)

case class doubleValues(name: String, value: Double, column: String)

trait RenderAny {
  def toList(names: Array[String], values: Array[Long], column: String)  = {
    // Each name is paired with the value at its index. If values is shorter than names, this
    // throws an ArrayIndexOutOfBoundsException. Extra values are ignored.
    names.view.zipWithIndex.map{ case(n, i) => longValues(n, values(i), column) }.toList
  }

  def toList(names: Array[String], values: Array[Double], column: String)  = {
    names.view.zipWithIndex.map{ case(n, i) => doubleValues(n, values(i), column) }.toList
  }
}
