package com.ibm.analytics.ngp.ingest.discovery

/**
 * Holds the Pattern type returned by getPatterns. ConverterSupport returns an empty array.
 */
object Discovery {
  
  /**
    * A pattern to describe a format
    */
  case class Pattern(format: String, count: Long)
}
