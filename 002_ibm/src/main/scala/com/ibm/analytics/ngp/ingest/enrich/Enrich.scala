package com.ibm.analytics.ngp.ingest.enrich

import scala.collection.mutable

private[ingest] class Enrich {
  /**
    * Stores the parameters for enrichment - keyed by the name of the parameter */
  private val extraOptions = new mutable.HashMap[String, Any]()

  /**
   * A key that is already present has its value replaced.
   */
  def add(key: String, value: Any) { extraOptions += (key -> value) }

  /**
   * This returns the live mutable map, not a copy.
   */
  def getOptionsMap() = extraOptions

  def options(map: scala.collection.Map[String, Any]): this.type = {
    // A null map is ignored. Incoming keys overwrite existing ones.
    if (map != null) {
      this.extraOptions ++= map
    }
    this
  }
}
