package com.ibm.analytics.ngp.ingest.exceptions

/**
 * The cause is null when only a message is given.
 */
class NonExistantColumnException(msg: String, cause: Throwable) extends RuntimeException(msg, cause) {
  /**
   * Exception thrown when the associated dataframe does not contain a
   * column name passed as a parameter to an operator
   *
   * @param msg   The exception message
   */
  def this(msg: String) = this(msg, null)
}
