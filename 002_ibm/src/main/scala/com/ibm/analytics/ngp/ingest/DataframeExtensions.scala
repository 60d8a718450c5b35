/*
 * Adds analysis methods to any Spark DataFrame through an implicit class, each one handing the
 * wrapped frame to a profiling, inference, rendering, NA-revealing, output or registration helper.
 * Profiling, type inference and NA revealing first derive default options from the same frame and
 * pass them on. The show and inferred-type methods print their text and also return it, and the
 * enrich methods return a new wrapper around the frame.
 */
package com.ibm.analytics.ngp.ingest

import org.apache.spark.sql.DataFrame
import org.slf4j.{Logger, LoggerFactory}

/**
 * Provides extensions to Spark data frames
 */
object Extensions {

  /**
   * Each use of an extension method builds a fresh wrapper, so the fields below are set up again
   * on every call.
   */
  implicit class DataFrameExtensions(dfInput: DataFrame) {

    val debug = false
    private val logger: Logger = LoggerFactory.getLogger(getClass)

    /**
     * Perform basic quality profile of the data
     * returning a data frame with summary statistics
     */
   import com.ibm.analytics.ngp.ingest.profile.Profile
   import com.ibm.analytics.ngp.ingest.DefaultOptionsUtil.getDefaultOptions

   def profile(): DataFrame = {
      val defaults = getDefaultOptions(dfInput)
      Profile.profile(dfInput, defaults)
    }

    /**
     * Print profile data to stdout
     */
    def printProfile(): Unit = {
      val profileOutput = com.ibm.analytics.ngp.ingest.profile.Profile.printProfile(dfInput)
      // An empty profile string prints a fixed message instead, and print adds no trailing
      // newline.
      if (profileOutput.equals("")) print("No Profile Data Found") else print(profileOutput)
    }

    /**
     * Return profile data as a string
     */
    def getProfileData(): String = {
      // Unlike printProfile, an empty result comes back as the empty string rather than the
      // fallback message.
      com.ibm.analytics.ngp.ingest.profile.Profile.printProfile(dfInput)
    }

    /**
      * Print and return the value and type distributions
      */
    def showProfile(): String = {
      val valueDistributionStr = com.ibm.analytics.ngp.ingest.profile.ShowProfile.showValueDistribution(dfInput)
      val typeDistributionStr = com.ibm.analytics.ngp.ingest.profile.ShowProfile.showTypeDistribution(dfInput)
      // Value distribution comes first, then a newline, then the type distribution.
      val outputStr = valueDistributionStr + "\n" + typeDistributionStr
      println(outputStr)
      outputStr
    }

    def render(mode: com.ibm.analytics.ngp.ingest.render.RenderType.Value): DataFrame = {
      // Render receives the mode's enumeration name as a string, not the value itself.
      com.ibm.analytics.ngp.ingest.render.Render(dfInput, mode.toString)
    }

    // Visible only inside the ingest package, and a new Enrich is built on each access.
    private[ingest] def enrich: Enrich = {
      new Enrich(dfInput)
    }

    def enrichType: com.ibm.analytics.ngp.ingest.infer.EnrichType = {
      new com.ibm.analytics.ngp.ingest.infer.EnrichType(dfInput)
    }

    def enrichProfile: com.ibm.analytics.ngp.ingest.profile.EnrichProfile = {
      new com.ibm.analytics.ngp.ingest.profile.EnrichProfile(dfInput)
    }

    /**
     * Perform basic type inference,
     *  returning a typed data frame
     */
    def inferTypes(): DataFrame = {
        val defaults = getDefaultOptions(dfInput)
        com.ibm.analytics.ngp.ingest.infer.InferTypes.execute(dfInput, defaults)
    }

    /**
     *  Print the inferred types
     */
    def printInferredTypes(): String = {
      logger.info("Printing inferredType info")
      val inferredStr = com.ibm.analytics.ngp.ingest.infer.InferTypes.printTypes(dfInput)
      println(inferredStr)
      inferredStr
    }

    /**
      *  Show the inferred types
      */
    def showInferredTypes(): String = {
      logger.info("Showing inferredType info as sql queries")
      val outputStr = ShowTypes.showDiscoveredTypes(dfInput)
      println(outputStr)
      outputStr
    }

    /**
     * Perform revealing of NA values in the data frame
     */
    def revealNA(): DataFrame = {
      val defaults = getDefaultOptions(dfInput)
      RevealNA(dfInput, defaults)
    }

    def convertTypes(): DataFrame = {
      // Goes through enrichType, so every call works on a newly built EnrichType for this frame.
      enrichType.convertTypes()
    }

    def toJson: String = {
      com.ibm.analytics
        .ngp.ingest
        .Output(dfInput)
    }

    private def register(tagName: String): Unit = {
      com.ibm.analytics.ngp.ingest
        .RegisterUtils.register(dfInput, tagName)

    }

    private def toInferredSchema(name: String): DataFrame = {
      com.ibm.analytics.ngp.ingest
        .RegisterUtils.getInferredDFSchema(dfInput, name)
    }

  }
}
