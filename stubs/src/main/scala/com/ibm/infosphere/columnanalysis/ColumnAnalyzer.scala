/*
 * Stand-in for the column analysis library's `ColumnAnalyzer`, which no registry serves. It reads the
 * data classes from `/DataClasses.xml` and their labels from the `DataClasses` bundle (both shipped
 * with 002_ibm), counts the values given to `analyzeValue` by the first class whose regex matches the
 * whole value (a nested class before its parent), and infers the class that matched the most values.
 * Only the members the project calls are here.
 */
package com.ibm.infosphere.columnanalysis

import java.util.ResourceBundle
import java.util.regex.Pattern

import scala.collection.mutable
import scala.xml.{Node, XML}

class DataClass(className: String) {
  def getClassName: String = className
}

object ColumnAnalyzer {
  /** (label, pattern) of each data class with a regex, in the order they are tried */
  lazy val dataClasses: Seq[(String, Pattern)] = {
    val labels = ResourceBundle.getBundle("DataClasses")
    def ordered(n: Node): Seq[Node] = (n \ "DataClass").flatMap(c => ordered(c) :+ c)
    val stream = getClass.getResourceAsStream("/DataClasses.xml")
    try {
      ordered(XML.load(stream)).filter(c => (c \ "@regex").nonEmpty).map { c =>
        labels.getString((c \ "@name").text.substring(1)) -> Pattern.compile((c \ "@regex").text)
      }
    } finally stream.close()
  }
}

class ColumnAnalyzer {
  private val counts = mutable.LinkedHashMap[String, Long]()
  private var inferred: DataClass = null

  def analyzeValue(value: Any, frequency: Long): Unit = if (value != null) {
    val v = value.toString.trim
    ColumnAnalyzer.dataClasses.find(_._2.matcher(v).matches()).foreach { case (label, _) =>
      counts(label) = counts.getOrElse(label, 0L) + frequency
    }
  }

  def computeSummary(): Unit =
    inferred = if (counts.isEmpty) null else new DataClass(counts.maxBy(_._2)._1)

  /** The class that matched the most values at the last `computeSummary`, or null when none matched */
  def getInferredDataClass: DataClass = inferred
}
