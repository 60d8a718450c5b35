package com.ibm.analytics.ngp.ingest.discovery

import com.ibm.icu.text.{DateFormat, SimpleDateFormat}
import com.ibm.icu.text.DateFormat.YEAR_FIELD
import com.ibm.icu.util.TimeZone

import java.text.ParseException
import java.util.regex.Pattern
import scala.collection.mutable
import scala.util.matching.Regex

/**
 * A case class to contain a {@link java.util.regex.Pattern} and a
 * {@link com.ibm.icu.text.DateFormat}
 *
 * @param pattern
 * @param dateFormat
 */
case class DateTimePattern(val pattern: Pattern, val dateFormat: DateFormat)

/**
 * If the string is -ve BCE date then
 * 1) convert to +ve date
 * 2) format using format pattern
 * 3) the result date converted to -ve
 *
 */
object DateTimeConverter {

  val UTC = TimeZone.getTimeZone("UTC")
  /**
   * A post processor for BCE dates
   */
  val BCE_POST_PROCESSOR =  new DateTimePostProcessor{
    def postProcess(beforePostProcess: java.util.Date) : java.util.Date = {
      val dth = DateTimeHelper.getInstance
      val c = dth.getGregorianCalendar
      c.setTime(beforePostProcess)
      // The year is negated and then passed to adjustNegativeDate. For example, a parsed year 2000
      // becomes -2000.
      c.set(YEAR_FIELD, -1*c.get(YEAR_FIELD))
      c.getTimeInMillis
      val midPostProcess = c.getTime
      val afterPostProcess = dth.adjustNegativeDate(midPostProcess)
      afterPostProcess
    }
  }
  /**
   * A no-op post processor
   */
  val NO_OP_POST_PROCESSOR = new DateTimePostProcessor{
    def postProcess(beforePostProcess: java.util.Date) : java.util.Date = {
      beforePostProcess
    }
  }
}
/**
 * The superclass for Data and Time converters
 *
 */
abstract class DateTimeConverter[T](parameters: Map[String, Any]) extends ConverterSupport[T](parameters) {
  /**
   * A map from {@link com.ibm.icu.text.DateFormat} pattern Strings to
   * their corresponding
   * {@link com.ibm.icu.text.DateFormat} objects
   */
  val dateFormatMap = mutable.Map[String, DateFormat]()

  /**
   * The best match pattern
   */
  private var bestMatch : Option[DateTimePattern] = None

  /**
   * The time zone for this converter
   */
  val timeZone = parameters.getOrElse("timeZone", None) match {
    // A missing timeZone parameter means UTC. A value that is neither None nor a String throws a
    // MatchError.
    case None => TimeZone.getTimeZone("UTC")
    case tz: String => TimeZone.getTimeZone(tz)
  }

  /**
   * Is called before processing the input string
   *
   * @param value the input string
   * @return the input string or <code>null</code> if the input string
   *         represents <code>null</code>
   */
  override protected def prolog(value: String) : String = {
    var rc = value
    // An empty input becomes null, which marks a null value.
    if (isEmpty(value)) {
      rc = null
    } else {
      rc = value.trim
    }
    rc
  }

  /**
   * A map from discovered patterns to their frequencies
   */
  private val discoveredPatterns = scala.collection.mutable.Map[String, Long]()
  /**
   * Gets an array of patterns discovered during analysis
   *
   * @return
   */
  override def getPatterns() : Array[Discovery.Pattern] = {
      // The array order follows the mutable map and is not sorted by frequency.
      discoveredPatterns.map{case (k,v) => new Discovery.Pattern(k, v)}.toArray[Discovery.Pattern]
  }

  /**
   * Provides the stock patterns
   *
   * @return
   */
  protected def getStockPatterns() : Array[(Regex, Array[String])]

  /**
   * Preprocesses the input value
   *
   * @param value
   * @return a post processor if on
   */
  protected def preProcess(value: String) : (DateTimePostProcessor, String)
  /**
   * Returns the internal value of the date or time
   *
   * @param value
   * @return
   */
  protected def valueOf(value: String) : Double = {
    val (postProcess : DateTimePostProcessor, _value) = preProcess(value)
    val noPostProcessValue =
      // preProcess stripped the leading minus, so the standard parser gets it back here and gets
      // no post processor. The format paths below receive the stripped value and the post
      // processor instead.
      if (DateTimeConverter.BCE_POST_PROCESSOR.equals(postProcess)) "-" + _value else _value

    if(bestMatch.isEmpty) {
      try {
        // try parsing the trimmed value using the standard parser
        valueOf(noPostProcessValue, getParser())
      } catch {
        case _: ParseException =>
          try {
            // try parsing the stripped value using the list of standard formats
            valueOf(_value, formats, postProcess)
          } catch {
            case e: ParseException => {
              // With discovery off, only the standard parser and the formats list are tried, and
              // their failure propagates.
              if (!discovery) throw e
              try {
                // try parsing the stripped value using the list of stock analyzed formats
                valueOf(_value, getStockPatterns(), postProcess)
              } catch {
                case e2: ParseException => {
                  if (!discovery) throw e2
                  // try the standard parser once more
                  valueOf(noPostProcessValue, getParser)
                }
              }
            }
          }
      }
    } else {
      val pattern = bestMatch.get.pattern
      // A null pattern marks a best match found by the standard parser or the formats list. With
      // no regex to guard it, parsing alone decides whether it still fits.
      if (pattern == null) {
        // try parsing the stripped value with the current best match
        try {
          val dateFormat = bestMatch.get.dateFormat
          var date = DateTimeHelper.asDate(_value, dateFormat.asInstanceOf[SimpleDateFormat])
          date = postProcess.postProcess(date)
          addDiscoveredPattern(dateFormat.asInstanceOf[SimpleDateFormat].toPattern)
          return getInternal(date)
        }
        catch {
          // Any exception, not only a parse failure, discards the best match and restarts the full
          // search.
          case _: Exception =>
          // fall through
        }
      } else {
        try {
          // A best match from the stock patterns keeps its regex, so a value that fails the regex
          // skips parsing and drops the best match.
          if (pattern.matcher(_value).matches) {
            val dateFormat = bestMatch.get.dateFormat
            var date = dateFormat.parse(_value)
            date = postProcess.postProcess(date)
            addDiscoveredPattern(dateFormat.asInstanceOf[SimpleDateFormat].toPattern)
            return getInternal(date)
          }
        }
        catch {
          case _: Exception =>
          // fall through
        }
      }
      // the best match no longer fits; start over without it
      bestMatch = None
      // bestMatch is now None, so this call takes the first branch and cannot come back here. The
      // recursion is at most one level deep.
      valueOf(value)
    }
  }
  /**
   * Returns the parsed number as a double
   * @param value The input string
   * @param parser The number parser
   *
   * @return the internal value
   */
    private def valueOf(value: String, parser: Parser[T]) : Double = {
    val parseResult = parser.parse(value)
    val parsedValue = parseResult.getValue
    val simpleDateFormat = parseResult.getFormat.asInstanceOf[SimpleDateFormat]
    if (simpleDateFormat != null) {
      addDiscoveredPattern(simpleDateFormat.toPattern)
      bestMatch = Some(DateTimePattern(null, simpleDateFormat))
    }
    parsedValue
  }
  /**
   * a locale specific parser
   *
   * @return
   */
  protected def getParser() : Parser[T]
  /**
   * Tries parsing with every entry in the <code>formats</code> until it finds a match
   * .
   * @param value
   * @param formats
   * @param postProcess A custom post processor
   * @return
   */
    private def valueOf(value: String, formats: Array[String], postProcess : DateTimePostProcessor) : Double = {
    formats.foreach { format =>
      {
        val dateFormat = createDateFormat(format, timeZone)

        try {
          var date = dateFormat.parse(value)
          date = postProcess.postProcess(date)
          addDiscoveredPattern(format)
          // The pattern is null, so later values are checked only by parsing with this cached
          // format.
          bestMatch = Some(DateTimePattern(null, dateFormat))
          return getInternal(date)
        } catch {
          case e : Exception =>
          // try next pattern/format
        }
      }
    }
    // we have not been able to process through the given prepended patterns or the format
    throw new ParseException(value, 0)
  }
  /**
   * Tries parsing with every combination of pattern format entry in the <code>patterns</code>
   * until it finds a match.
   * @param value
   * @param patterns
   * @param postProcess A custom post processor (such as a BCE post processor).
   * @return
   */
  private def valueOf(value: String, patterns: Array[(Regex, Array[String])], postProcess: DateTimePostProcessor) : Double = {
    for ((pattern, formats) <- patterns)
    {
      // if the pattern does match, then try each format
      if (pattern.pattern.matcher(value).matches()) {
        formats.foreach { format =>
          val dateFormat: DateFormat = createDateFormat(format, timeZone)

          try {
            var date = dateFormat.parse(value)

            // For Spanish, the day-of-week format "E" is parsed again with the JDK parser, and its
            // result replaces the ICU result.
            if (locale.getLanguage() == "es"){
              /* for Spanish, a day-of-week format is parsed with the JDK parser */
              if (format.equals("E")) {
                val jdkFormater = new java.text.SimpleDateFormat(format, locale)
                date = jdkFormater.parse(value)
              }
            }

            date = postProcess.postProcess(date)
            addDiscoveredPattern(format)
            bestMatch = Some(DateTimePattern(pattern.pattern, dateFormat))
            return getInternal(date)
          } catch {
            case _: Exception =>
            // ignore and try the next format
          }
        }
      }
    }
    // Offset 0 makes this failure look like a standard parser failure to the catch blocks in
    // valueOf.
    throw new ParseException(value, 0)
  }
  /**
   * Takes a date and returns the concrete subclass' internal representation
   * of its numeric form.
   *
   * @param date the date to convert
   */
  protected def getInternal(date : java.util.Date) : Double
  /**
   * Adds the discovered pattern to the list of discovered patterns.
   * Increments its count if already present.
   * @param format the date/time format
   */
  private def addDiscoveredPattern(format: String ) : Unit = {
    if (discovery) {
      // A format seen for the first time is stored with count 1. Nothing is counted unless
      // discovery is on.
      val count = discoveredPatterns.getOrElse[Long](format, 0)
      discoveredPatterns.update(format, count + 1)
    }
  }
  /**
   * Creates a date format instance for the given pattern
   *
   * @param format A data format string
   * @param timeZone The time zone
   * @return
   */
  protected def createDateFormat(format: String, timeZone: TimeZone) : DateFormat = {
    // The cache is keyed by the format string only. The time zone is applied only when an instance
    // is first created, and later calls get the cached instance whatever zone they pass.
    dateFormatMap.get(format) match {
      case Some(x) => x
      case _ => {
        val dateFormat = new SimpleDateFormat(format, locale)
        val c = DateTimeHelper.getGregorianCalendar
        c.setTimeZone(timeZone)
        dateFormat.setCalendar(c)
        // Non-lenient parsing makes out-of-range fields such as month 13 fail instead of rolling
        // over. That failure is what moves the search on to the next format.
        dateFormat.setLenient(false)
        dateFormatMap += (format -> dateFormat)
        dateFormat
      }
    }
  }
  /**
   * Checks if the input value is specifying a BCE date.
   *
   * If so, sets the post processor for the output value and removes the minus sign
   *
   * @param value
   * @return
   */
  protected def preProcessForBCE(value: String): (DateTimePostProcessor, String) = {
    /**
     * starts with minus?
     * convert to string of positive value
     * post process to convert year to negative
     * adjust the new date using adjustNegativeDate
     */
    if (value != null && value.length > 0 && value.charAt(0) == '-') {
      // Only one leading minus is removed, so "-2000" becomes "2000".
      val internalValue = value.substring(1)
      (DateTimeConverter.BCE_POST_PROCESSOR, internalValue)
    } else {
      (DateTimeConverter.NO_OP_POST_PROCESSOR, value)
    }
  }
}

/**
 * A generic post DateTime processor
 */
trait DateTimePostProcessor extends Serializable {
  def postProcess(beforePostProcess: java.util.Date) : java.util.Date
}
