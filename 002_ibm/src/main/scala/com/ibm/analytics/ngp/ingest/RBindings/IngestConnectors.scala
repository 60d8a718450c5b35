/*
 * Converts Double and Seq arguments into the forms that the EnrichProfile and EnrichType setters
 * take, and returns what each setter returns.
 */
package com.ibm.analytics.ngp.ingest.RBindings

import com.ibm.analytics.ngp.ingest.infer.EnrichType
import com.ibm.analytics.ngp.ingest.profile.EnrichProfile

import scala.collection.breakOut

object IngestConnectors {


  def setBins(value: java.lang.Double, enrichObj: EnrichProfile): EnrichProfile = {
    // toInt truncates toward zero, so 10.9 becomes 10 bins.
    enrichObj.setBins(value.toInt)
  }

  def setBins2(value: java.lang.Double, enrichObj: EnrichProfile): EnrichProfile = {
    enrichObj.setBins2(value.toInt)
  }

  def setCategoryCount(value: java.lang.Double, enrichObj: EnrichProfile): EnrichProfile = {
    enrichObj.setCategoryCount(value.toInt)
  }

  def options(enrichObj: EnrichType, colNames: Seq[String], colTypes: Seq[Any]): EnrichType = {
    // Pairs names with types by position, dropping any extra elements of the longer list; a
    // repeated name keeps its last type.
    val colTypesMap: Map[String, Any] = colNames.zip(colTypes)(breakOut)
    println(colTypesMap)
    enrichObj.options(colTypesMap)
  }

  def setRevealBrackets(enrichObj: EnrichType, list1: Seq[String]): EnrichType = {
    val revealBracketsTuple = list1 match {
      // Only a list of exactly two elements matches; any other length throws a MatchError.
      case Seq(a, b) => (a, b)
    }
    enrichObj.setRevealBrackets(revealBracketsTuple)
  }
}
