/*
 * Unchecked exception with a message and an optional cause.
 */
package com.ibm.analytics.ngp.ingest.catalog

case class CatalogClientException(msg: String,
                                  cause: Throwable)
  extends RuntimeException(msg, cause) {
  /**
   * Leaves the cause null.
   */
  def this(msg: String) = this(msg, null)
}
