package com.ibm.analytics.ngp.ingest.discovery.reveal

private[reveal] object RevealFilterType extends Enumeration {
  type RevealFilterType = Value
  val NONE = Value(0, "None")
  // allow only rows that pass the reveal (match between data type and data value) through
  val VALID = Value(1, "Valid")
  // allow only rows that fail the reveal (mismatch between data type and data value) through
  val INVALID = Value(2, "Invalid")
  // allow only rows that fail reveal where the data value is actually null - genuine NULLs in the input
  val NULL = Value(3, "Null")

  /**
   * Matches the display name exactly, so "Valid" gives VALID but "valid" gives None.
   */
  def find(v: String): Option[RevealFilterType] = values.find(_.toString == v)
}
