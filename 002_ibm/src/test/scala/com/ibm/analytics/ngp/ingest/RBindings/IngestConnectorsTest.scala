/*
 * Checks the builders that R callers reach. The profile setters take R doubles, change the profile
 * passed in and return it so calls can nest. The type builder takes options as parallel sequences
 * of names and values, then reveals misfitting values between two brackets.
 */
package com.ibm.analytics.ngp.ingest.RBindings

import com.ibm.analytics.ngp.ingest.ExtensionUtils
import com.ibm.analytics.ngp.ingest.IngestJobsTest.frame
import com.ibm.analytics.ngp.ingest.profile.ProfileUtils._
import org.junit.Assert._
import org.junit.Test

/** The builders that R callers reach */
class IngestConnectorsTest {

  @Test
  def buildersSetWhatTheyAreAsked(): Unit = {
    val profile = ExtensionUtils.enrichProfile(frame)
    IngestConnectors.setCategoryCount(5.0, IngestConnectors.setBins2(4.0, IngestConnectors.setBins(10.9, profile)))
    // 10.9 gives 10 bins, so the double is cut to a whole number rather than rounded; 0.5 is below
    // one and fails.
    assertEquals(Map(NUMBER_OF_BINS -> 10, NUMBER_OF_BINS2 -> 4, NUMBER_OF_CATEGORIES -> 5), profile.getOptionsMap.toMap)
    // R numbers below one give no bins
    assertTrue(scala.util.Try(IngestConnectors.setBins(0.5, profile)).isFailure)

    val enrich = IngestConnectors.options(ExtensionUtils.enrichType(frame), Seq("mode", "columns"), Seq("all", Array("int")))
    val revealed = IngestConnectors.setRevealBrackets(enrich, Seq("[[", "]]")).revealNA()
    assertEquals(Seq("1", "2", "[[x]]", "400"), revealed.select("int").collect().map(_.getString(0)).toSeq)
    assertTrue(scala.util.Try(IngestConnectors.setRevealBrackets(enrich, Seq("["))).isFailure)
  }
}
