/*
 * Declares Metadata.Map as a shorthand alias for an immutable map from String keys to String
 * values.
 */
package com.ibm.analytics.ngp.repository.model

object Metadata {
  type Map = scala.collection.immutable.Map[String, String]
}
