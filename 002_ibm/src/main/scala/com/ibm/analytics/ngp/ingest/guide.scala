package com.ibm.analytics.ngp.ingest

/**
  * Shortcuts to the Spark guide, e.g. guide("listeners") or guide("scala", "listeners").
  */
object guide {
  def apply() = com.ibm.spark.guide.Guide("scala", "guide")

  def apply(topic: String) = com.ibm.spark.guide.Guide("scala", topic)

  /**
   * One-argument calls pick apply(topic); setting language needs both arguments.
   */
  def apply(language: String,topic: String = "guide") = com.ibm.spark.guide.Guide(language, topic)
}
