/*
 * Stores named configuration options as JVM system properties. setOptions logs each pair of a map
 * and passes it to setOption, which accepts only the SAVE_METADATA key and stores it as "true" or
 * "false". An unknown key or value is printed and otherwise ignored.
 */
package com.ibm.analytics.ngp

import org.slf4j.LoggerFactory

object AnalyticsConfig {

  private val logger = LoggerFactory.getLogger(AnalyticsConfig.getClass)

  def setOption(key: String, value: String): Unit = {
    logger.info(s"Setting Analytics configuration option $key to $value")

    key match {
      case "SAVE_METADATA" => {
        // The comparison ignores case, so "TRUE" or "True" is stored as "true", while "yes" goes
        // to the invalid branch and leaves the property unchanged.
        if (value.toLowerCase.equals("true")) {
          logger.info(s"Analytics configuration option SAVE_METADATA is set to true.")
          System.setProperty(key, "true")
        } else if (value.toLowerCase.equals("false")) {
          logger.info(s"Analytics configuration option SAVE_METADATA is set to false.")
          System.setProperty(key, "false")
        } else {
          println(s"The value specified for Analytics configuration option SAVE_METADATA is invalid. Valid values are true or false.")
          logger.info(s"The value specified for Analytics configuration option SAVE_METADATA is invalid. Valid values are true or false.")
        }
      }
      case _ => {
        println(s"The option $key specified is not a valid Analytics configuration option.")
      }
    }
  }

  def setOptions(params: Map[String, String]): Unit = {
    for ((key, value) <- params) {
      logger.info(s"Setting Analytics configuration option $key to $value")
      setOption(key, value)
    }
  }

}
