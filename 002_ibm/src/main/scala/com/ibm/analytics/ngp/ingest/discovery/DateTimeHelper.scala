/*
 * Parses and formats date, time and timestamp text in UTC on a proleptic Gregorian calendar,
 * converting between epoch milliseconds and CF values, which count seconds for times and
 * timestamps and days for dates. Each parse method first tries a fixed pattern and, if that throws
 * ParseException, reads the string as a plain number and checks it against the companion's CF
 * range constants. Formatting runs the other way: CF value to milliseconds to text, with
 * fractional seconds appended separately. The formatter fields hold mutable state, so the
 * companion keeps one instance per thread, and some methods route through that per-thread
 * instance.
 */
package com.ibm.analytics.ngp.ingest.discovery

import java.sql.{Time, Timestamp}
import java.text.{DecimalFormat, NumberFormat, ParseException}
import java.util.Locale

import com.ibm.icu.text.SimpleDateFormat
import com.ibm.icu.util.{Calendar, GregorianCalendar, TimeZone}

/**
  * This class contains helper functions for handling time, date,
  * and timestamp values. One instance per thread is available through
  * the companion's getInstance, which also defines related constants.
  *
  */

class DateTimeHelper private() {

  /**
   * Every format is built through createSimpleDateFormat, so it is non-lenient and uses the UTC
   * proleptic calendar; this two-digit-year pattern is used only by asDate.
   */
  private val inputDateFormat: SimpleDateFormat = DateTimeHelper.createSimpleDateFormat("yy-MM-dd")
  /**
   * Compact pattern for parseEsriDate, e.g. "19700102".
   */
  private val esriDateFormat: SimpleDateFormat = DateTimeHelper.createSimpleDateFormat("yyyyMMdd")
  private val outputDateFormat: SimpleDateFormat = DateTimeHelper.createSimpleDateFormat("yyyy-MM-dd")
  private val timeFormat: SimpleDateFormat = DateTimeHelper.createSimpleDateFormat("HH':'mm':'ss")
  private val outputTimestampFormat: SimpleDateFormat = DateTimeHelper.createSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
  private val outputTimestampFormatForSql: SimpleDateFormat = DateTimeHelper.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss")
  /**
   * Both number formats append the fraction of a second after the seconds field; with minimum
   * integer digits set to 0, the value 0.25 prints as ".25".
   */
  private val timeNumberFormat: DecimalFormat = getNumberFormat("00.###")
  private val timestampNumberFormat: DecimalFormat = getNumberFormat("###.###")

  /**
   * The en-US locale fixes '.' as the decimal separator, which applyLocalizedPattern relies on.
   * The empty negative prefix prints the fraction with no minus sign.
   */
  private def getNumberFormat(pattern: String): DecimalFormat = {
    val format: DecimalFormat = NumberFormat.getInstance(new Locale("en", "US"))
      .asInstanceOf[DecimalFormat]
    format.setDecimalSeparatorAlwaysShown(false)
    format.applyLocalizedPattern(pattern)
    format.setMinimumIntegerDigits(0)
    format.setNegativePrefix("")
    format
  }

  def parseTime(s: String): Double = {
    var retVal: Double = 0
    try {
      retVal = DateTimeHelper.convertToCFTimeTimestamp(parseTimeImpl(s))
    }
    catch {
      case _: ParseException =>
        val doubleForm: Double = s.toDouble
        if (!(doubleForm >= 0 && doubleForm < DateTimeHelper.secondsPerDay)) {
          throw new ParseException(s"Could not parse string $s: out of range", 0)
        }
        retVal = doubleForm
    }
    retVal
  }

  /**
   * Returns milliseconds on 1970-01-01 UTC. A suffix after the seconds (fraction or offset) is
   * found by endOfNormalTime and added as an adjustment: "10:00:00+02:00" finds '+' at 8, adds
   * -7200000, and yields 28800000 (08:00 UTC).
   */
  private def parseTimeImpl(s: String): Double = {
    var retVal: Double = 0
    var endPos: Int = 0
    try {
      val d: java.util.Date = timeFormat.parse(s)
      endPos = endOfNormalTime(s)
      var adjust: Double = 0
      if (endPos > 0) {
        adjust = calculateAdjustment(s, endPos, flag = false)
      }
      // The sum is truncated to whole milliseconds.
      d.setTime((d.getTime + adjust).asInstanceOf[Long])
      retVal = d.getTime.asInstanceOf[Double]
    }
    catch {
      // The non-lenient pattern rejects hour 24, so "24:00:00" is handled here as a full day,
      // 86400000 ms, plus any suffix adjustment.
      case _: ParseException if s.contains("24:00:00") =>
        endPos = endOfNormalTime(s)
        if (endPos < 0) {
          retVal = DateTimeHelper.msPerDay
        }
        else {
          val d: java.util.Date = getDate(DateTimeHelper.msPerDay)
          var adjust: Double = 0
          if (endPos > 0) {
            adjust = calculateAdjustment(s, endPos, flag = false)
          }
          retVal = d.getTime + adjust
        }
      // Any other parse failure is rethrown with a generic message at position 0.
      case e: ParseException =>
        throw new ParseException(s"Unable to parse $s as time", 0)
    }
    retVal
  }

  /**
   * Returns the format that matched along with CF days. "1970-01-02" gives 1.0. For numeric input
   * the format is null and the number is taken as days, range-checked against MIN_CF_DAYS and
   * MAX_CF_DAYS.
   */
  def parseDate(s: String): (SimpleDateFormat, Double) = {
    var retVal: Double = 0
    try {
      retVal = DateTimeHelper.convertToCFDate(parseDateImpl(s, outputDateFormat))
      (outputDateFormat, retVal)
    }
    catch {
      case _: ParseException =>
        val cfDays: Double = s.toDouble
        // Fall back to a plain number of CF days
        if (!DateTimeHelper.isInCFDaysRange(cfDays)) throw new ParseException("Not a valid number of days.", 0)
        else {
          retVal = cfDays
          (null, retVal)
        }
    }
  }

  /**
   * The numeric fallback reads milliseconds rather than days, so 172800000 becomes 2.0 days before
   * the range check.
   */
  @throws[ParseException]
  def parseEsriDate(s: String): Double = {
    var retVal: Double = 0
    try {
      retVal = DateTimeHelper.convertToCFDate(parseDateImpl(s, esriDateFormat))
    }
    catch {
      case _: ParseException =>
        val milliseconds = s.toDouble
        val cfDays: Double = milliseconds / DateTimeHelper.msPerDay
        if (!DateTimeHelper.isInCFDaysRange(cfDays)) throw new ParseException("Not a valid number of days.", 0)
        else {
          retVal = cfDays
        }
    }
    retVal
  }

  /**
   * Uses the calling thread's instance and the yy-MM-dd pattern; unlike the companion's asDate, it
   * does no CF range check.
   */
  def asDate(s: String): java.util.Date = {
    DateTimeHelper.getInstance._parseDateImpl(s, inputDateFormat)
  }

  /**
   * Both branches of parseTimestamp return CF seconds, so multiplying by 1000 restores
   * milliseconds in either case.
   */
  def asTimestamp(s: String): Timestamp = {
    val d = DateTimeHelper.getInstance.parseTimestamp(s)
    new Timestamp(DateTimeHelper.convertFromCFTimeTimestamp(d._2).asInstanceOf[Long])
  }

  /**
   * Strings matching YEAR_ZERO are rejected. A leading '-' is stripped before parsing, and the
   * parsed year is then negated on a lenient calendar, which moves it into the BC era. Results
   * earlier than GREGORIAN_ZERO_DATE are then shifted by adjustNegativeDate.
   */
  def _parseDateImpl(s: String, dateFormat: SimpleDateFormat): java.util.Date = {
    if (s.matches(DateTimeHelper.YEAR_ZERO)) throw new ParseException("Cannot parse year 0000.", 0)
    var d: java.util.Date = null
    // Negative years: parse without the sign, then negate the year
    if (s.startsWith("-")) {
      val s2: String = s.substring(1)
      d = dateFormat.parse(s2)
      val c: GregorianCalendar = getGregorianCalendar
      c.setTime(d)
      c.set(Calendar.YEAR, -1 * c.get(Calendar.YEAR))
      c.getTimeInMillis
      d = c.getTime
    } else {
      d = dateFormat.parse(s)
      val c: GregorianCalendar = getGregorianCalendar
      c.setTime(d)
    }
    if (d.getTime < DateTimeHelper.GREGORIAN_ZERO_DATE) {
      d = adjustNegativeDate(d)
      val c: GregorianCalendar = getGregorianCalendar
      c.setTime(d)
    }
    d
  }

  private def parseDateImpl(s: String, dateFormat: SimpleDateFormat): Double = {
    _parseDateImpl(s, dateFormat).getTime()
  }

  /**
   * Public form of the same threshold check that _parseDateImpl applies.
   */
  def adjustNegativeDateIfNeeded( originalDate : java.util.Date): java.util.Date = {
    var revisedDate = originalDate;
    if (originalDate.getTime() < DateTimeHelper.GREGORIAN_ZERO_DATE) {
      revisedDate = adjustNegativeDate( originalDate);
    }
    return revisedDate;
  }

  /**
   * Splits at 'T'. The date half is parsed with yyyy-MM-dd and the time half with parseTimeImpl,
   * so offsets and fractions are honored. "1970-01-02T00:00:01" sums 86400000 + 1000 and returns
   * 86401.0.
   */
  def parseTimestamp(s: String): (SimpleDateFormat, Double) = {
    var retVal: Double = 0
    try {
      val split: Array[String] = s.split("T")
      retVal = parseDateImpl(split(0), outputDateFormat)
      retVal += parseTimeImpl(split(1))
      (outputTimestampFormat, DateTimeHelper.convertToCFTimeTimestamp(retVal))
    }
    catch {
      // ParseException for input containing "T" must be matched before the generic Exception case,
      // or a malformed date or time would fall through to number parsing. Input without "T" goes
      // to the numeric fallback below.
      case pe: ParseException if s.contains("T") =>
        throw pe
      // Input without 'T' ends up here either through a date parse failure or because split(1) is
      // out of bounds; it is then read as CF seconds and range-checked.
      case _: Exception =>
        val cfSeconds: Double = s.toDouble
        if (!DateTimeHelper.isInCFSecondsRange(cfSeconds))
          throw new ParseException("Timestamp value is out of range.", 0)
        else {
          retVal = cfSeconds
          (null, retVal)
        }
    }
  }

  /**
   * Scans from index 1 and returns the first '+', '-' or '.', or -1 if none is found. "10:00:00.5"
   * gives 8. A 'Z' suffix is not detected here, so it adds nothing.
   */
  private def endOfNormalTime(str: String): Int = {
    for (i <- 1 until str.length) {
      val c: Char = str.charAt(i)
      if (c == '+' || c == '-' || c == '.') return i
    }
    -1
  }

  /**
   * Milliseconds within the day: 90000000 gives 3600000. A negative input keeps its sign under %.
   */
  def getTime(timestamp: Double): Double = {
    timestamp % DateTimeHelper.msPerDay
  }

  /**
   * Out-of-range CF values produce an empty string rather than an exception; the same holds for
   * cfToDate and cfToTimestamp.
   */
  def cfToTime(d: Double): String = {
    if (DateTimeHelper.isInCFSecondsRange(d)) doubleToTime(DateTimeHelper.convertFromCFTimeTimestamp(d)) else ""
  }

  def cfToDate(d: Double): String = {
    if (DateTimeHelper.isInCFDaysRange(d)) doubleToDate(DateTimeHelper.convertFromCFDate(d)) else ""
  }

  def cfToTimestamp(d: Double): String = {
    if (DateTimeHelper.isInCFSecondsRange(d)) doubleToTimestamp(DateTimeHelper.convertFromCFTimeTimestamp(d)) else ""
  }

  /**
   * '+' offsets are subtracted and '-' offsets added, converting local time to UTC. flag is true
   * only when called after a fraction, so a second '.' is rejected. 'Z' adds 0.
   */
  private def calculateAdjustment(source: String, start: Int, flag: Boolean): Double = {
    var retval: Double = 0
    source.charAt(start) match {
      case '+' =>
        retval = calculateTZDAdjustment(source, start, -1)
      case '-' =>
        retval = calculateTZDAdjustment(source, start, 1)
      case '.' =>
        if (flag) {
          throw new ParseException("Invalid format for " + source, start)
        }
        retval = calculateFractionalSeconds(source, start)
      case 'Z' =>
      case _ =>
        throw new ParseException("Unable to parse " + source, start)
    }
    retval
  }

  /**
   * Reads up to two hour digits before ':', then the minute digits. Hours must be 0 to 13 and
   * minutes 0 to 59, with exactly 14:00 also allowed. "+05:30" with sign -1 gives -(5·3600000 +
   * 30·60000) = -19800000.
   */
  private def calculateTZDAdjustment(source: String, _pos: Int, sign: Int): Double = {
    var pos: Int = _pos
    var hrs: Double = 0
    var mins: Double = 0
    var start: Int = 0
    var ret_val: Double = 0
    if (pos < source.length && source.charAt(pos) != 'Z') {
      start = pos + 1
      pos += 1
      while (source.charAt(pos) != ':' && pos - start < 2) {
        if (!Character.isDigit(source.charAt(pos))) {
          throw new ParseException("Invalid symbol " + source.charAt(pos) + " in input " + source + " at " + pos, pos)
        }
        pos += 1
      }
      hrs = java.lang.Double.parseDouble(source.substring(start, pos))
      pos += 1
      start = pos
      while (pos < source.length && Character.isDigit(source.charAt(pos))) {
        if (!Character.isDigit(source.charAt(pos))) {
          throw new ParseException("Invalid symbol " + source.charAt(pos) + " in input " + source + " at " + pos, pos)
        }
        pos += 1
      }
      // If the source terminates before the TZD, this line will cause an exception.
      mins = java.lang.Double.parseDouble(source.substring(start, pos))
      if ((hrs < 0 || mins < 0 || hrs >= 14 || mins >= 60) && !(hrs == 14 && mins == 0)) {
        throw new ParseException("Hours or minutes in date time TZD field out of range.", start)
      }
      else {
        ret_val = sign * (hrs * DateTimeHelper.msPerHour + mins * DateTimeHelper.msPerMin)
      }
    }
    ret_val
  }

  /**
   * The substring includes the '.', so ".25" parses to 0.25 and gives 250 ms. Any trailing offset
   * or 'Z' is then added: "12:00:00.25+01:00" gives 250 - 3600000.
   */
  private def calculateFractionalSeconds(source: String, start: Int): Double = {
    var pos: Int = start + 1
    while (pos < source.length && Character.isDigit(source.charAt(pos))) {
      pos += 1
    }
    val frac: Double = DateTimeHelper.msPerSec * java.lang.Double.parseDouble(source.substring(start, pos))
    frac + (if (pos < source.length) calculateAdjustment(source, pos, flag = true) else 0)
  }

  /**
   * Dates before GREGORIAN_ZERO_DATE get a leading '-', because the pattern prints the calendar's
   * year number without the era.
   */
  def doubleToDate(d: Double): String = {
    if (d < DateTimeHelper.GREGORIAN_ZERO_DATE)
      "-" + outputDateFormat.format(getDate(d))
    else
      outputDateFormat.format(getDate(d))
  }

  /**
   * Milliseconds are truncated to a Long and read on the UTC calendar.
   */
  private def getDate(d: Double): java.util.Date = {
    val c: GregorianCalendar = getGregorianCalendar
    c.setTimeInMillis(d.asInstanceOf[Long])
    c.getTime
  }

  /**
   * Rounds to the nearest millisecond, then appends any fraction. 45296250 prints as
   * "12:34:56.25". For negative input the remainder is negative, so 1 + remainder is used: -250 ms
   * prints "23:59:59.75".
   */
  def doubleToTime(_d: Double): String = {
    var d: Double = _d
    var result: String = ""
    d = Math.floor(d + .5)
    result = timeFormat.format(getDate(d))
    d %= DateTimeHelper.msPerSec
    if (d != 0) {
      if (d < 0) {
        result += timeNumberFormat.format(1 + d / DateTimeHelper.msPerSec)
      } else {
        result += timeNumberFormat.format(d / DateTimeHelper.msPerSec)
      }
    }
    result
  }

  /**
   * Same rounding and fraction rule as doubleToTime, with a '-' prefix before GREGORIAN_ZERO_DATE.
   * 86400500 prints as "1970-01-02T00:00:00.5".
   */
  def doubleToTimestamp(_d: Double): String = {
    var d: Double = _d
    var result: String = ""
    d = Math.floor(d + .5)
    if (d < DateTimeHelper.GREGORIAN_ZERO_DATE) {
      result += "-"
    }
    result += outputTimestampFormat.format(d.asInstanceOf[Long])
    if (d % DateTimeHelper.msPerSec != 0) {
      if (d < 0) {
        result += timestampNumberFormat.format(1 + (d % DateTimeHelper.msPerSec) / DateTimeHelper.msPerSec)
      } else {
        result += timestampNumberFormat.format((d % DateTimeHelper.msPerSec) / DateTimeHelper.msPerSec)
      }
    }
    result
  }

  /**
   * Lowers the calendar's YEAR field by one. When the field is already 1, the era is set to AD and
   * the year to 1 instead.
   */
  def adjustNegativeDate(d: java.util.Date): java.util.Date = {
    val gc: GregorianCalendar = getGregorianCalendar
    gc.setTime(d)
    if (gc.get(Calendar.YEAR) == 1) {
      gc.set(Calendar.ERA, GregorianCalendar.AD)
      gc.set(Calendar.YEAR, 1)
    }
    else {
      gc.set(Calendar.YEAR, gc.get(Calendar.YEAR) - 1)
    }
    gc.getTime
  }

  /**
   * CF days times 86400000 gives milliseconds, so 1.5 maps to 129600000, i.e. 1970-01-02T12:00Z.
   */
  def fromCFDate(cfDate: Double): java.util.Date = {
    val c: GregorianCalendar = getGregorianCalendar
    c.set(1970, Calendar.JANUARY, 1, 0, 0, 0)
    c.set(Calendar.MILLISECOND, 0)
    c.setTimeInMillis(DateTimeHelper.convertFromCFDate(cfDate).asInstanceOf[Long])
    c.getTime
  }

  def fromCFTimeTimestamp(cfTime: Double): java.util.Date = {
    val c: GregorianCalendar = getGregorianCalendar
    c.set(1970, Calendar.JANUARY, 1, 0, 0, 0)
    c.set(Calendar.MILLISECOND, 0)
    c.setTimeInMillis(DateTimeHelper.convertFromCFTimeTimestamp(cfTime).asInstanceOf[Long])
    c.getTime
  }

  def toCFDate(date: java.util.Date): Double = {
    DateTimeHelper.convertToCFDate(date.getTime().asInstanceOf[Double])
  }

  def toCFTimeTimestamp(date: java.util.Date): Double = {
    DateTimeHelper.convertToCFTimeTimestamp(date.getTime().asInstanceOf[Double])
  }

  // Convert to Timestamp datatype
  def convertToTimeStamp(value: String): java.sql.Timestamp = {
    // Parses the 'T' form and reprints it with a space, the layout Timestamp.valueOf requires.
    // Both formats use UTC, so the wall-clock text passes through unchanged, and valueOf then
    // reads it in the JVM default zone.
    val date = outputTimestampFormat.parse(value)
    val time = outputTimestampFormatForSql.format(date)
    val timeStampValue: Timestamp = java.sql.Timestamp.valueOf(time)
    timeStampValue
  }

  /**
   * Time.valueOf and Date.valueOf accept only their JDBC escape layouts and throw
   * IllegalArgumentException otherwise.
   */
  def convertToTime(value: String): java.sql.Time = {
    val timeValue: Time = java.sql.Time.valueOf(value)
    timeValue
  }

  def convertToDate(value: String): java.sql.Date = {
    val dateValue: java.sql.Date = java.sql.Date.valueOf(value)
    dateValue
  }

  /**
   * Returns a fresh calendar on each call, so callers may mutate it freely.
   */
  def getGregorianCalendar(): GregorianCalendar = {
    DateTimeHelper.getGregorianCalendar
  }
}

object DateTimeHelper {

  /**
   * Matches strings beginning with year 0000, which _parseDateImpl rejects.
   */
  private val YEAR_ZERO: String = "^0000.*"
  /**
   * Average month length, 365.25 / 12 = 30.4375 days, used by convertToMonths.
   */
  private val dPerMonth: Double = 30.4375
  private val dPerYear: Double = 365.25
  private val msPerSec: Int = 1000
  private val msPerMin: Int = msPerSec * 60
  private val msPerHour: Int = msPerMin * 60
  private val msPerDay: Int = msPerHour * 24
  private val msPerWeek: Int = msPerDay * 7
  private val msPerMonth: Double = msPerDay * dPerMonth
  private val msPerYear: Double = msPerDay * dPerYear
  /**
   * 86400000 / 1000 = 86400 seconds per day.
   */
  private val secondsPerDay: Int = msPerDay / msPerSec
  val MAX_CF_SECONDS: Double = 1.577226244248E14
  /**
   * The day bounds derive from the second bounds by dividing by 86400, so both range checks share
   * one span.
   */
  val MAX_CF_DAYS: Double = MAX_CF_SECONDS / secondsPerDay
  val MIN_CF_SECONDS: Double = -1.57850104212564E14
  val MIN_CF_DAYS: Double = MIN_CF_SECONDS / secondsPerDay
  // Depends on msPerDay, so it is initialized after it
  private val GREGORIAN_ZERO_DATE: Double = -62135769600000.0 + 2 * msPerDay

  /**
   * Each thread lazily gets its own DateTimeHelper, so its formatters are never used by two
   * threads at once.
   */
  private val threadSafeInstance: ThreadLocal[DateTimeHelper] = new ThreadLocal[DateTimeHelper]() {
    override protected def initialValue: DateTimeHelper = {
      new DateTimeHelper
    }
  }

  /**
   * Both bounds are inclusive.
   */
  def isInCFSecondsRange(cfSeconds: Double): Boolean = {
    DateTimeHelper.MAX_CF_SECONDS >= cfSeconds && DateTimeHelper.MIN_CF_SECONDS <= cfSeconds
  }

  def isInCFDaysRange(cfDays: Double): Boolean = {
    DateTimeHelper.MAX_CF_DAYS >= cfDays && DateTimeHelper.MIN_CF_DAYS <= cfDays
  }

  /**
   * Parses with the caller's format, then rejects dates outside the CF day range, using the input
   * text as the exception message.
   */
  @throws[ParseException]
  def asDate(s: String, dateFormat : SimpleDateFormat ): java.util.Date = {
    val date: java.util.Date = getInstance._parseDateImpl(s, dateFormat)
    if (!isInCFDaysRange(convertToCFDate(date.getTime().asInstanceOf[Double]))) throw new ParseException(s, 0)
    date
  }

  def getInstance(): DateTimeHelper = {
    threadSafeInstance.get
  }

  /**
   * Every overload passes through standardizeFormat, so all formats share the same calendar and
   * strictness.
   */
  def createSimpleDateFormat(pattern: String, locale: Locale): SimpleDateFormat = {
    val format: SimpleDateFormat = new SimpleDateFormat(pattern, locale)
    standardizeFormat(format)
  }

  def createSimpleDateFormat(pattern: String): SimpleDateFormat = {
    val format: SimpleDateFormat = new SimpleDateFormat(pattern)
    standardizeFormat(format)
  }

  def createSimpleDateFormat(): SimpleDateFormat = {
    val format: SimpleDateFormat = new SimpleDateFormat
    standardizeFormat(format)
  }

  def getGregorianCalendar(): GregorianCalendar = {
    val c: GregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"))
    // Use the proleptic Gregorian calendar for all dates
    c.setGregorianChange(new java.util.Date(Long.MinValue))
    // ISO-8601 week rules: weeks start on Monday
    c.setFirstDayOfWeek(Calendar.MONDAY)
    // A first week needs at least four days.
    c.setMinimalDaysInFirstWeek(4)
    c
  }

  /**
   * Non-lenient parsing makes out-of-range fields such as hour 24 or month 13 throw
   * ParseException, which the parse methods' fallbacks rely on.
   */
  private def standardizeFormat(formatter: SimpleDateFormat): SimpleDateFormat = {
    formatter.setCalendar(DateTimeHelper.getGregorianCalendar)
    formatter.setLenient(false)
    formatter
  }

  /**
   * CF seconds to milliseconds; convertToCFTimeTimestamp is its inverse.
   */
  def convertFromCFTimeTimestamp(d: Double): Double = {
    d * msPerSec
  }

  /**
   * CF days to milliseconds; convertToCFDate is its inverse.
   */
  def convertFromCFDate(d: Double): Double = {
    d * msPerDay
  }

  def convertToCFTimeTimestamp(d: Double): Double = {
    d / msPerSec
  }

  def convertToCFDate(d: Double): Double = {
    d / msPerDay
  }

  /**
   * These take milliseconds and use the average month and year lengths above, so results are
   * fractional.
   */
  def convertToWeeks(ms: Double): Double = {
    ms / msPerWeek
  }

  def convertToMonths(ms: Double): Double = {
    ms / msPerMonth
  }

  def convertToYears(ms: Double): Double = {
    ms / msPerYear
  }

  /**
   * Takes milliseconds: 7200000 gives 2.0 hours, and convertToMinutes gives 120.0 for the same
   * input.
   */
  def convertToHours(d: Double): Double = {
    d / msPerHour
  }

  def convertToMinutes(d: Double): Double = {
    d / msPerMin
  }
}
