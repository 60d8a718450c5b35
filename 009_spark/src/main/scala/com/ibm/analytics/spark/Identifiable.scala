package com.ibm.analytics.spark

import java.util.UUID

import org.apache.spark.annotation.DeveloperApi

@DeveloperApi
trait Identifiable {

  val uid: String

  override def toString: String = uid
}

@DeveloperApi
object Identifiable {

  /**
   * Returns a random UID that concatenates the given prefix, "_", and 12 random hex chars.
   */
  def randomUID(prefix: String): String = {
    // A canonical UUID string ends in a 12-hex-digit group, so no hyphen is taken.
    prefix + "_" + UUID.randomUUID().toString.takeRight(12)
  }
}
