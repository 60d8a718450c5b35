package com.ibm.analytics.ngp.ingest.discovery

/**
  * The outcome of converting one raw value: the value (None when empty or failed), whether the
  * conversion failed, and whether it failed because the number overflowed.
  */
trait ValueResult[T] {
  def getValue(): Option[T]

  def isError: Boolean

  def isOverflow: Boolean
}
