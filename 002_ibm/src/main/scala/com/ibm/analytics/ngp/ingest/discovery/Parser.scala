package com.ibm.analytics.ngp.ingest.discovery

/**
 * Serializable, so each implementation and everything it holds must serialize too.
 */
trait Parser[T] extends Serializable {

  /**
   * Parses the text.
   */
  def parse(value: String): ParseResult
}
