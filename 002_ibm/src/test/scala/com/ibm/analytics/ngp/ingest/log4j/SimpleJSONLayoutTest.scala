/*
 * Logs a warning and an error with a throwable through SimpleJSONLayout into a StringWriter. It
 * then parses each line with Gson to check the Level, Logger, Message, Throwable and Timestamp
 * fields.
 */
package com.ibm.analytics.ngp.ingest.log4j

import java.io.StringWriter

import com.google.gson.JsonParser
import org.apache.log4j.{Logger, WriterAppender}
import org.junit.Assert._
import org.junit.Test

/** A log4j appender with SimpleJSONLayout writes each event as one JSON line. */
class SimpleJSONLayoutTest {

  @Test
  def logLinesComeOutAsJson(): Unit = {
    val out = new StringWriter()
    val logger = Logger.getLogger("json-test")
    logger.addAppender(new WriterAppender(new SimpleJSONLayout("%p %c - %m %throwable%n"), out))
    // The message holds quotes and a newline; two output lines show both are escaped inside the
    // JSON.
    logger.warn("disk \"full\" at /tmp\n")
    logger.error("failed", new IllegalStateException("boom"))

    val lines = out.toString.split("\n")
    assertEquals(2, lines.length)
    val first = JsonParser.parseString(lines(0)).getAsJsonObject
    assertEquals("WARN", first.get("Level").getAsString)
    assertEquals("json-test", first.get("Logger").getAsString)
    assertEquals("disk \"full\" at /tmp\n", first.get("Message").getAsString)
    assertTrue(first.get("Throwable").isJsonNull)
    assertTrue(first.has("Timestamp"))
    val second = JsonParser.parseString(lines(1)).getAsJsonObject
    assertTrue(second.get("Throwable").getAsString.contains("IllegalStateException: boom"))
  }
}
