/*
 * Builds help text for the ingest calls from one table of topics, each with a description, a Scala
 * example and a Python example; asString picks the language and the topic, and apply prints the
 * result. A null topic or "guide" gives an index of topic names followed by every entry, a known
 * topic gives its entry alone, and any other topic gives a message listing the topic names.
 */
package com.ibm.spark.guide

/**
  * Help text for the ingest calls, by language ("scala" or "python") and topic.
  */
object Guide {

  // topic -> (what it does, Scala call, Python call)
  private val topics: Seq[(String, (String, String, String))] = Seq(
    "read" -> ("Read files or folders, detecting their kind (csv, json, parquet, avro, text...).",
      """sqlContext.read.format("com.ibm.spark.discover").load(path)  // options: getType, listDiscoveredTypes""",
      """sqlContext.read.format("com.ibm.spark.discover").load(path)"""),
    "inferTypes" -> ("Discover the type of each string column; the metadata gets DiscoveredDataTypes, their percentages and inferred_type.",
      "import com.ibm.analytics.ngp.ingest.Extensions._; df.inferTypes(); df.printInferredTypes(); df.showInferredTypes()",
      "ExtensionUtils.inferTypes(df)"),
    "convertTypes" -> ("Convert string columns to their inferred types; options: locale, separators, date and timestamp formats, threshold (0-100).",
      """df.convertTypes(); df.enrichType.setLocale("fr_FR").setDateFormat("dd/MM/yyyy").setThreshold(80).convertTypes()""",
      "ExtensionUtils.convertTypes(df); ExtensionUtils.enrichType(df).setThreshold(80).convertTypes()"),
    "revealNA" -> ("Mark the values that do not fit the inferred type, as bracketed strings or as structs (value, flag).",
      """df.revealNA(); df.enrichType.setRevealType(RevealType.STRUCT).setRevealMode(RevealMode.ANY).setRevealBrackets(("[[", "]]")).revealNA()""",
      "ExtensionUtils.revealNA(df)"),
    "profile" -> ("Compute column statistics, histograms and value counts into the metadata.",
      "df.profile(); df.printProfile(); df.showProfile(); df.enrichProfile.setBins(10).profile()",
      "ExtensionUtils.profile(df); ExtensionUtils.printProfile(df)"),
    "render" -> ("Turn the discovered types or the profile into chart frames: types, stats, histogram, histogram2, labels, datetime.",
      "df.render(RenderType.TYPES)",
      """ExtensionUtils.render(df, "types")"""),
    "output" -> ("A JSON preview of the frame: columns, types, first rows, count and metrics.",
      "df.toJson",
      "ExtensionUtils.output(df)"),
    "connectors" -> ("Option keys of the data connectors (DB2, PostgreSQL, object storage...).",
      "Connectors.PostgreSQL.HOST",
      "IngestConnectors.getPostgreSQL()")
  )

  /**
   * Python is chosen only for a non-null language equal to "python" ignoring case; null or any
   * other language falls back to Scala. Topic lookup also ignores case, so "INFERTYPES" finds
   * inferTypes, but the index needs exactly "guide" or null. Example: asString("Python", "render")
   * gives "render: Turn the discovered types..." and then a line indented four spaces holding
   * ExtensionUtils.render(df, "types").
   */
  def asString(language: String, topic: String): String = {
    val python = language != null && language.toLowerCase == "python"
    def entry(name: String, t: (String, String, String)) =
      s"$name: ${t._1}\n    ${if (python) t._3 else t._2}\n"
    topics.find(_._1.equalsIgnoreCase(topic)) match {
      case Some((name, t)) => entry(name, t)
      case None if topic == null || topic == "guide" =>
        "Ingest guide. Topics: " + topics.map(_._1).mkString(", ") + "\n\n" +
          topics.map { case (name, t) => entry(name, t) }.mkString("\n")
      case None => s"No guide for '$topic'. Topics: " + topics.map(_._1).mkString(", ") + "\n"
    }
  }

  /**
   * Uses print, so the output ends with the newline that each entry or message already carries.
   */
  def apply(language: String, topic: String): Unit = print(asString(language, topic))
}
