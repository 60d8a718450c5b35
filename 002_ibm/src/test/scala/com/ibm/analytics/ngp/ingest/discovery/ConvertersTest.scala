/*
 * Tests the converters that parse strings into results carrying a value, an error flag and an
 * overflow flag. It also tests the per-converter discoverType that picks the narrowest fitting
 * type, and ValueType's ordering and its mapping to and from Spark SQL types. ValueConverter
 * builds each converter from an options map, a target type and, optionally, formats or a
 * dictionary.
 */
package com.ibm.analytics.ngp.ingest.discovery

import java.text.SimpleDateFormat
import java.util.TimeZone

import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

/** Rules of the value converters, the type discoverer and the value types */
class ConvertersTest {

  /**
   * Formats the parsed date as a UTC day, so the expected string does not shift with the JVM's
   * default time zone.
   */
  private def day(d: java.util.Date) = {
    val f = new SimpleDateFormat("yyyy-MM-dd")
    f.setTimeZone(TimeZone.getTimeZone("UTC"))
    f.format(d)
  }

  @Test
  def numbersOverflowAndSpecialValues(): Unit = {
    val longs = ValueConverter(Map(), ValueType.LONG)
    assertEquals(Some(42L), longs.toLong(" 42 ").getValue())
    // One above Long.MaxValue: the result is flagged as an error and holds no value.
    val tooBig = longs.toLong("9223372036854775808")
    assertTrue(tooBig.isError && tooBig.getValue().isEmpty)
    assertTrue(longs.toLong("1.5").isError)
    val doubles = ValueConverter(Map(), ValueType.DOUBLE)
    val overflow = doubles.toDouble("1e400")
    assertTrue(overflow.isError && overflow.isOverflow)
    // NaN and a lone "." are missing values, not errors
    assertFalse(doubles.toDouble("NaN").isError || doubles.toDouble(".").isError)
    assertEquals(None, doubles.toDouble("NaN").getValue())
    // A double too large for Double is discovered as STRING. For integers, 300 exceeds a byte so
    // it is SHORT, and 3000000000 exceeds an int so it is LONG.
    assertEquals(ValueType.STRING, new DoubleConverter(Map()).discoverType("1e400"))
    assertEquals(ValueType.SHORT, new LongConverter(Map()).discoverType("300"))
    assertEquals(ValueType.LONG, new LongConverter(Map()).discoverType("3000000000"))
  }

  @Test
  def localeAndSeparators(): Unit = {
    assertEquals(Some(1234.5), ValueConverter(Map("locale" -> "de_DE"), ValueType.DOUBLE).toDouble("1.234,5").getValue())
    // Without a locale the German-style grouping is an error, so these signs come only from the
    // options.
    assertTrue(ValueConverter(Map(), ValueType.DOUBLE).toDouble("1.234,5").isError)
    val separators = ValueConverter(Map("decimalSeparator" -> ",", "groupingSeparator" -> " "), ValueType.DOUBLE)
    assertEquals(Some(1234567.25), separators.toDouble("1 234 567,25").getValue())
    assertEquals(Some(1234L), ValueConverter(Map("locale" -> "en_US", "groupingUsed" -> true), ValueType.LONG).toLong("1,234").getValue())
  }

  @Test
  def dateAndTimestampFormats(): Unit = {
    val dates = ValueConverter(Map(), ValueType.DATE, Array("dd.MM.yyyy"))
    assertEquals("2019-12-31", day(dates.toDate("31.12.2019").getValue().get))
    assertEquals("2020-01-31", day(ValueConverter(Map(), ValueType.DATE).toDate("2020-01-31").getValue().get))
    assertTrue(dates.toDate("no date").isError)
    // An empty input is not an error, unlike text that matches no pattern.
    assertFalse(dates.toDate("").isError)
    val stamps = ValueConverter(Map("timestampFormat" -> "yyyy-MM-dd HH:mm:ss", "timeZone" -> "UTC"), ValueType.TIMESTAMP)
    // 3661000 ms is one hour, one minute and one second, so the first term is that day's midnight,
    // read in the UTC zone from the options.
    assertEquals(1577836800000L + 3661000L, stamps.toTimestamp("2020-01-01 01:01:01").getValue().get.getTime)
  }

  @Test
  def booleansStringsAndDictionary(): Unit = {
    val booleans = ValueConverter(Map(), ValueType.BOOLEAN)
    assertEquals(Some(true), booleans.toBoolean("TRUE").getValue())
    assertEquals(None, booleans.toBoolean("yes").getValue())
    // With a dictionary set, strings outside it are errors.
    val words = ValueConverter(Map(), ValueType.STRING, Array(), Set("a", "b"))
    assertEquals(Some("a"), words.toString("a").getValue())
    assertTrue(words.toString("c").isError)
  }

  @Test
  def discoveryOrderAndValueTypes(): Unit = {
    val td = new TypeDiscoverer(Map())
    // From UNKNOWN, each sample gets the narrowest type it fits: 12 a byte, 1.5 a float, an ISO
    // day a date, anything else STRING.
    assertEquals(Seq(ValueType.BOOLEAN, ValueType.BYTE, ValueType.FLOAT, ValueType.DATE, ValueType.STRING),
      Seq("true", "12", "1.5", "2020-01-31", "abc").map(td.discoverType(_, ValueType.UNKNOWN)))
    // With handleDateTime off, date-like text stays STRING.
    assertEquals(ValueType.STRING, new TypeDiscoverer(Map("handleDateTime" -> false)).discoverType("2020-01-31", ValueType.UNKNOWN))
    // the widest type wins
    assertEquals(ValueType.DOUBLE, Set(ValueType.BYTE, ValueType.DOUBLE, ValueType.INTEGER).max)
    assertEquals(Some(ValueType.INTEGER), ValueType.find(IntegerType.typeName.capitalize))
    // normalize folds Spark types into the widest of their kind: short to LONG, float to DOUBLE.
    assertEquals(ValueType.LONG, ValueType.normalize(ShortType))
    assertEquals(ValueType.DOUBLE, ValueType.normalize(FloatType))
    assertEquals(ValueType.BOOLEAN, ValueType.normalize(BooleanType))
    assertEquals(TimestampType, ValueType.toDataType(ValueType.TIMESTAMP))
    assertEquals(StringType, ValueType.toDataType(ValueType.UNKNOWN))
  }
}
