package com.ibm.analytics.ngp.ingest

/**
 * Lists the error codes used by the library.
 * The error codes should have four digits and should be unique.
 *
  */
object ErrorCodes {

  val LIBRARY_ERR_PREFIX = "LB"

  val INGEST_ERR_PREFIX = "ING"
  /**
   * Four digits, unique among the codes listed here.
   */
  val DESCRIPTIVES_PROFILE_FAILURE = "0010"

}
