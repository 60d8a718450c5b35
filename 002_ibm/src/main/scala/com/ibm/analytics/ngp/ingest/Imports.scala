/*
 * Re-exports the reveal, render and connector objects with matching type aliases, so a single
 * import brings both their values and their type names into scope.
 */
package com.ibm.analytics.ngp.ingest

object Imports {
  val RevealType = com.ibm.analytics.ngp.ingest.discovery.reveal.RevealType
  type RevealType = com.ibm.analytics.ngp.ingest.discovery.reveal.RevealType.Value
  val RevealMode = com.ibm.analytics.ngp.ingest.discovery.reveal.RevealMode
  type RevealMode = com.ibm.analytics.ngp.ingest.discovery.reveal.RevealMode.Value
  val RenderType = com.ibm.analytics.ngp.ingest.render.RenderType
  type RenderType = com.ibm.analytics.ngp.ingest.render.RenderType.Value
  val Connectors = com.ibm.analytics.ngp.ingest.Connectors
  type Connectors = com.ibm.analytics.ngp.ingest.Connectors.type
}
