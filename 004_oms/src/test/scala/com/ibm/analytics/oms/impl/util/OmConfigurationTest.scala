/*
 * Tests OmConfiguration against an oms.properties file written to a temporary folder. For the
 * length of the body, withFile makes a URLClassLoader with no parent over that folder the context
 * loader, and then restores the previous one. This keeps only that file on the class path. System
 * properties set inside the body must win over the values in the file.
 */
package com.ibm.analytics.oms.impl.util

import java.net.URLClassLoader
import java.nio.file.Files

import com.ibm.analytics.oms.exception.OMException
import org.junit.Assert._
import org.junit.Test

class OmConfigurationTest {

  /** Reads the configuration with an oms.properties of the given text on the class path. */
  private def withFile[T](text: String)(body: => T): T = {
    val dir = Files.createTempDirectory("oms-config")
    // Written as ISO-8859-1, the encoding that java.util.Properties.load uses for byte streams.
    Files.write(dir.resolve("oms.properties"), text.getBytes("ISO-8859-1"))
    val previous = Thread.currentThread.getContextClassLoader
    // A null parent hides any other oms.properties on the test class path.
    Thread.currentThread.setContextClassLoader(new URLClassLoader(Array(dir.toUri.toURL), null))
    try body finally Thread.currentThread.setContextClassLoader(previous)
  }

  @Test def readsTheFileAndLetsSystemPropertiesOverrideIt(): Unit = withFile(
    "oms.test.url=atlas:http://file:1\noms.test.retries=3\noms.test.disabled=true\n") {
    System.setProperty("oms.test.url", "atlas:http://system:2")
    try {
      val config = new OmConfiguration
      assertEquals("atlas:http://system:2", config.getProperty("oms.test.url"))
      assertEquals(3, config.getIntegerProperty("oms.test.retries"))
      // The file's value, true, wins over the default false, while an absent key returns its
      // default, true.
      assertTrue(config.getProperty("oms.test.disabled", false))
      assertTrue(config.getProperty("oms.test.absent", true))
      assertFalse(config.hasProperty("oms.test.absent"))
    } finally System.clearProperty("oms.test.url")
  }

  @Test def aMissingRequiredSettingThrows(): Unit = withFile("") {
    try {
      new OmConfiguration().getRequiredProperty("oms.test.absent")
      fail("no exception")
    } catch {
      // The message must name the missing key.
      case e: OMException => assertTrue(e.getMessage.contains("oms.test.absent"))
    }
  }
}
