/*
 * Builds lookup tables that pair regular expressions with one or more date or time format strings,
 * so a text value matching a regex becomes a candidate for those formats. The date and time tables
 * are written out by hand, and some regexes repeat so that one shape yields several readings. The
 * object's initializer then adds fractional-second and zone variants to the time table. It also
 * fills the timestamp table by joining every date entry with every time entry, in both orders.
 * These steps run in declaration order, so the time table must be complete before the joining
 * loops read it.
 */
package com.ibm.analytics.ngp.ingest.discovery

import scala.util.matching.Regex

object Patterns {
  /**
   * Identical regexes appear more than once (six digits, for instance, under three formats)
   * because the digits alone cannot tell day, month and year order apart, so each reading gets its
   * own entry.
   */
  val datePatterns: Array[(Regex, Array[String])] = Array(
    ("""^\d{6}$""".r, Array("ddMMyy")),
    ("""^\d{6}$""".r, Array("MMddyy")),
    ("""^\d{6}$""".r, Array("yyMMdd")),
    ("""^\d{8}$""".r, Array("yyyyMMdd")),
    ("""^\d{7}$""".r, Array("yyyyDDD")),
    ("""^\d{1,2}/\d{1,2}/\d{2}$""".r, Array("dd/MM/yy")),
    ("""^\d{1,2}/\d{1,2}/\d{4,7}$""".r, Array("dd/MM/yyyy")),
    ("""^\d{1,2}/\d{1,2}/\d{2}$""".r, Array("MM/dd/yy")),
    ("""^\d{1,2}/\d{1,2}/\d{4,7}$""".r, Array("MM/dd/yyyy")),
    ("""^\d{1,2}-\d{1,2}-\d{2}$""".r, Array("dd-MM-yy")),
    ("""^\d{1,2}-\d{1,2}-\d{4,7}$""".r, Array("dd-MM-yyyy")),
    ("""^\d{1,2}-\d{1,2}-\d{2}$""".r, Array("MM-dd-yy")),
    ("""^\d{1,2}-\d{1,2}-\d{4,7}$""".r, Array("MM-dd-yyyy")),
    ("""^\d{1,2}\.\d{1,2}\.\d{2}$""".r, Array("dd.MM.yy")),
    ("""^\d{1,2}\.\d{1,2}\.\d{4,7}$""".r, Array("dd.MM.yyyy")),
    ("""^\d{1,2}\.\d{1,2}\.\d{2}$""".r, Array("MM.dd.yy")),
    ("""^\d{1,2}\.\d{1,2}\.\d{4,7}$""".r, Array("MM.dd.yyyy")),
    ("""^\d{1,2}-[^-]*-\d{2}$""".r, Array("dd-MMM-yy")),
    ("""^\d{1,2}/[^/]*/\d{2}$""".r, Array("dd/MMM/yy")),
    ("""^\d{1,2}\.[^.]*\.\d{2}$""".r, Array("dd.MMM.yy")),
    ("""^\d{1,2}-[^-]*-\d{4,7}$""".r, Array("dd-MMM-yyyy")),
    ("""^\d{1,2}/[^/]*/\d{4,7}$""".r, Array("dd/MMM/yyyy")),
    ("""^\d{1,2}\.[^.]*\.\d{4,7}$""".r, Array("dd.MMM.yyyy")),
    ("""^[a-zA-Z]*\s+\d{4,7}$""".r, Array("MMM yyyy")),
    ("""^.*?\d{4,7}$""".r, Array("QQQ yyyy")),
    ("""^\d{2}\s+\d{4,7}$""".r, Array("ww yyyy")),
    ("""^[a-zA-Z]*\s+\d{1,2}\s+\d{4,7}$""".r, Array("MMM dd yyyy")),
    ("""^\d{1,2}\s+[a-zA-Z]*\s+\d{4,7}$""".r, Array("dd MMM yyyy"))
  )

  /**
   * A var because the loops below grow it with :+=, which builds a new array and reassigns it each
   * time.
   */
  var timePatterns: Array[(Regex, Array[String])] = Array(
    ("""^\d{6}$""".r, Array("HHmmss")),
    ("""^\d{4}$""".r, Array("HHmm")),
    ("""^\d{4}$""".r, Array("mmss")),
    ("""^\d{2}:\d{2}:\d{2}$""".r, Array("HH:mm:ss")),
    ("""^\d{2}:\d{2}$""".r, Array("HH:mm")),
    ("""^\d{2}:\d{2}$""".r, Array("mm:ss")),
    ("""^\d{1,2}:\d{1,2}:\d{1,2}$""".r, Array("H:m:s")),
    ("""^\d{1,2}:\d{1,2}$""".r, Array("H:m")),
    ("""^\d{1,2}:\d{1,2}$""".r, Array("m:s")),
    ("""^\d{2}\.\d{2}\.\d{2}$""".r, Array("HH.mm.ss")),
    ("""^\d{2}\.\d{2}$""".r, Array("HH.mm")),
    ("""^\d{2}\.\d{2}$""".r, Array("mm.ss")),
    ("""^\d{1,2}\.\d{1,2}\.\d{1,2}$""".r, Array("H.m.s")),
    ("""^\d{1,2}\.\d{1,2}$""".r, Array("H.m")),
    ("""^\d{1,2}\.\d{1,2}$""".r, Array("m.s"))
  )

  // Fractional-second time patterns with 1 to 7 digits, each with the various zone offset forms
  for (i <- 1 until 8) {
    // No trailing $ yet so that zone suffixes can be appended, and the fraction must have exactly
    // i digits; for i = 3 the plain format becomes H:m:s.SSS.
    val regexBuilderPrefix = """^\d{1,2}:\d{1,2}:\d{1,2}\.\d{""" + i + """}"""
    val regexBuilderMillis = regexBuilderPrefix + "$"
    val patternBuilder = new StringBuilder("H:m:s.")

    for (j <- 0 until i) {
      patternBuilder ++= "S"
    }

    timePatterns :+= (regexBuilderMillis.r, Array(patternBuilder.toString))

    val regexBuilder1X = regexBuilderPrefix + """(Z|([\-\+]\d{2,4}))$"""
    // The builder is never reset, so the X letters pile up: for i = 3 the zoned formats are
    // H:m:s.SSSX, H:m:s.SSSXXX, H:m:s.SSSXXXX and H:m:s.SSSXXXXX, each paired with the offset
    // shape its own regex accepts.
    patternBuilder ++= "X"
    timePatterns :+= (regexBuilder1X.r, Array(patternBuilder.toString))

    val regexBuilder3X = regexBuilderPrefix + """(Z|([\-\+]\d{2}:\d{2}))$"""
    patternBuilder ++= "X"
    patternBuilder ++= "X"
    timePatterns :+= (regexBuilder3X.r, Array(patternBuilder.toString))

    val regexBuilder4X = regexBuilderPrefix + """(Z|([\-\+]\d{6}))$"""
    patternBuilder ++= "X"
    timePatterns :+= (regexBuilder4X.r, Array(patternBuilder.toString))

    val regexBuilder5X = regexBuilderPrefix + """(Z|([\-\+]\d{2}:\d{2}:\d{2}))$"""
    patternBuilder ++= "X"
    timePatterns :+= (regexBuilder5X.r, Array(patternBuilder.toString))
  }

  var timestampPatterns: Array[(Regex, Array[String])] = Array(
    ("""^\d{4}-\d{2}-\d{2}\s\d{2}:\d{2}:\d{2}\.\d{3}$""".r, Array("yyyy-MM-dd HH:mm:ss.SSS")),
    ("""^\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}\.\d{3}$""".r, Array("yyyy-MM-dd'T'HH:mm:ss.SSS")),
    ("""^\d{1,2}/[^/]*/\d{4}:\d{2}:\d{2}:\d{2} [\-\+]\d{4}$""".r, Array("dd/MMM/yyyy':'HH:mm:ss Z"))
  )

  // Date followed by time: strip the date's trailing "$" and the time's leading "^"
  for (date <- datePatterns) {
    // Cutting the last character removes the $ only because every date regex ends with one, and
    // substring(1) below likewise relies on each time regex starting with ^.
    val datePattern = date._1.toString.substring(0, date._1.toString.length() - 1)
    val dateFormats = date._2

    for (dateFormat <- dateFormats) {
      for (time <- timePatterns) {
        val timePattern = time._1.toString.substring(1)
        val timeFormats = time._2

        for (timeFormat <- timeFormats) {
          // For example, ^\d{8}$ joined with ^\d{2}:\d{2}$ gives ^\d{8}(T|\s*)\d{2}:\d{2}$ with
          // the formats yyyyMMdd'T'HH:mm and yyyyMMdd HH:mm.
          val patternBuilder = datePattern + """(T|\s*)""" + timePattern
          val tFormatBuilder = dateFormat + "'T'" + timeFormat
          val sFormatBuilder = dateFormat + " " + timeFormat

          // Each joined regex carries two formats, one with a quoted literal T and one with a
          // space, for the two separators the regex allows.
          timestampPatterns :+= (patternBuilder.r, Array(tFormatBuilder, sFormatBuilder))
        }
      }
    }
  }

  // Time followed by date
  for (time <- timePatterns) {
    val timePattern = time._1.toString.substring(0, time._1.toString.length() - 1)
    val timeFormats = time._2

    for (timeFormat <- timeFormats) {
      for (date <- datePatterns) {
        val datePattern = date._1.toString.substring(1)
        val dateFormats = date._2

        for (dateFormat <- dateFormats) {
          // The parts are joined by optional whitespace and given a single space-separated format,
          // e.g. ^\d{2}:\d{2}(\s*)\d{8}$ with HH:mm yyyyMMdd.
          val patternBuilder = timePattern + """(\s*)""" + datePattern
          val sFormatBuilder = timeFormat + " " + dateFormat

          timestampPatterns :+= (patternBuilder.r, Array(sFormatBuilder))
        }
      }
    }
  }

  def main(args: Array[String]): Unit = {
    // Prints the pattern text of the first date regex, ^\d{6}$.
    println(datePatterns(0)._1)
  }
}
