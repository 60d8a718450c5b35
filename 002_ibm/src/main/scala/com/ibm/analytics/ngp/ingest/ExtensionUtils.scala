/*
 * Gives Python callers plain functions that take the DataFrame as an argument and call the same
 * helpers as the implicit extension methods. Enumerations arrive as qualified names such as
 * "RenderType.STATS" and are matched to values by exact string. Java lists and maps passed in are
 * turned into Scala arrays, tuples and immutable maps, recursing through nested values. The object
 * holds no state.
 */
package com.ibm.analytics.ngp.ingest

import com.ibm.analytics.ngp.ingest.Extensions._
import com.ibm.analytics.ngp.ingest.discovery.reveal.{RevealMode, RevealType}
import com.ibm.analytics.ngp.ingest.infer.{EnrichType, InferTypes}
import com.ibm.analytics.ngp.ingest.profile.{EnrichProfile, Profile}
import com.ibm.analytics.ngp.ingest.render.{Render, RenderType}
import org.apache.spark.sql.DataFrame

import scala.collection.JavaConverters._

/**
 * Extension utilities for Python wrapper.
 */
object ExtensionUtils {

  def profile(df: DataFrame):DataFrame = {
    val defaults = DefaultOptionsUtil.getDefaultOptions(df)
    Profile.profile(df, defaults)
  }

  def printProfile(df: DataFrame):String = {
    Profile.printProfile(df)
  }

  def inferTypes(df: DataFrame): DataFrame = {
    val defaults = DefaultOptionsUtil.getDefaultOptions(df)
    InferTypes.execute(df, defaults)
  }

  def revealNA(df: DataFrame): DataFrame = {
    // Passes an empty options map, whereas the extension method derives defaults from the frame.
    val defaults = scala.collection.immutable.Map[String, Any]()
    RevealNA(df, defaults)
  }

  def convertTypes(df: DataFrame): DataFrame = {
    // Resolves through the imported implicit extension, which builds an EnrichType for the frame.
    df.convertTypes()
  }

  def output(df:DataFrame):String = {
    Output(df)
  }

  // Lists and maps among the values (as py4j hands them on from Python) become arrays and maps.
  def toScalaMap[K, V](jm: java.util.Map[K, V]): Map[K, V] = convertToMap(jm).asInstanceOf[Map[K, V]]

  def enrichType(df: DataFrame): EnrichType = {
    new EnrichType(df)
  }

  def enrichProfile(df: DataFrame):EnrichProfile = {
    new EnrichProfile(df)
  }

  def render(df: DataFrame, mode: String): DataFrame = {
    Render(df, mode)
  }

  def guide(topic: String) = {
    com.ibm.spark.guide.Guide.asString("python", topic)
  }

  /**
   * Maps a qualified name to a lowercase string, e.g. "RenderType.HISTOGRAM2" gives "histogram2".
   * Any other input throws a MatchError.
   */
  def getRenderTypeString(mode: String): String = {
    mode match {
      case "RenderType.TYPES" => "types"
      case "RenderType.STATS" => "stats"
      case "RenderType.HISTOGRAM" => "histogram"
      case "RenderType.HISTOGRAM2" => "histogram2"
      case "RenderType.LABELS" => "labels"
      case "RenderType.DATETIME" => "datetime"
    }
  }

  /**
   * Same names as above, mapped to enumeration values, and unmatched input also throws a
   * MatchError.
   */
  def getRenderType(mode: String): RenderType.Value = {
    mode match {
      case "RenderType.TYPES" => RenderType.TYPES
      case "RenderType.STATS" => RenderType.STATS
      case "RenderType.HISTOGRAM" => RenderType.HISTOGRAM
      case "RenderType.HISTOGRAM2" => RenderType.HISTOGRAM2
      case "RenderType.LABELS" => RenderType.LABELS
      case "RenderType.DATETIME" => RenderType.DATETIME
    }
  }

  /**
   * Only the two exact names match, and anything else throws a MatchError.
   */
  def getRevealType(revealType: String): RevealType.Value = {
    revealType match {
      case "RevealType.STRING" => RevealType.STRING
      case "RevealType.STRUCT" => RevealType.STRUCT
    }
  }

  def getRevealMode(revealMode: String): RevealMode.Value = {
    revealMode match {
      case "RevealMode.ALL" => RevealMode.ALL
      case "RevealMode.ANY" => RevealMode.ANY
    }
  }

  /**
   * Convert a given value from java.util.Map to Scala Map
   */
  private def convertToMap(value: Any, isTuple: Boolean = false): Any = {
    import java.util

    value match {
      // Generic type arguments are erased at runtime, so any ArrayList matches here. Under the
      // "brackets" key a two-element list becomes a pair, otherwise a string array.
      case x: util.ArrayList[String] if isTuple =>
        val buffer = x.asScala
        if (buffer.length == 2)
          (buffer(0), buffer(1))
        else
          Array[String]() ++ buffer
      case x: util.ArrayList[String] =>
        val buffer = x.asScala
        // A list that is empty or starts with a String becomes an Array[String], e.g. ["a","b"]. A
        // list of lists such as [[1,2],[3]] becomes nested arrays.
        if (buffer.isEmpty || buffer(0).isInstanceOf[String])
          Array[String]() ++ buffer
        else
          convertToArray(value)
      // Builds an immutable map, converting each value recursively. Only the key "brackets" gets
      // the tuple treatment.
      case x: util.Map[String, _] =>
        // Generate an immutable Map
        x.asScala.toMap.map {
          case (k, v) =>
            if (k == "brackets") {
              k -> convertToMap(v, isTuple = true)
            } else {
              k -> convertToMap(v)
            }
        }
      case _ => value
    }
  }

  private def convertToArray(x: Any): Any = {
    import java.util
    x match {
      // Nested lists become nested arrays of Any, and non-list leaves are kept as they are.
      case v: util.ArrayList[_] => v.asScala.map(convertToArray).toArray
      case _ => x
    }
  }

  /**
   * Copies the elements into a new array sized to the list.
   */
  def convertToArrayString(x: java.util.ArrayList[String]): Array[String] = {
    val len = x.size
    x.toArray(new Array[String](len))
  }

  def convertToTuple(string1: String, string2: String): (String, String) = {
    (string1, string2)
  }
}
