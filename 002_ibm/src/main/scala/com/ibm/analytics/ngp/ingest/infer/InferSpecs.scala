package com.ibm.analytics.ngp.ingest.infer

// option keys for type inference
object InferSpecs {
  /**
   * The values are the option names callers pass; changing one renames it.
   */
  val CONVERT_TYPES = "convertTypes"
  val SEMANTIC_TYPE_INFER = "semanticTypes"
}
