package com.ibm.analytics.ngp

package object ingest {

  // a resource is anything with a close method; it is closed after use
  def using[T <: AnyRef { def close(): Unit }, R](resource: T)(code: T => R): R = {
    try {
      code(resource)
    } finally {
      // Runs even if code throws; a null resource is never closed.
      if (resource != null) {
        resource.close()
      }
    }
  }

  def normalize(v: Any) : Any = {
    if (v != null) v.toString else v
  }
}
