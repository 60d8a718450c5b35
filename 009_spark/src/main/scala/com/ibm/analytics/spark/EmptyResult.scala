package com.ibm.analytics.spark

/**
 * Signals that the specified stage returned no result.
 */
case class EmptyResult(val stage: String) extends Result
