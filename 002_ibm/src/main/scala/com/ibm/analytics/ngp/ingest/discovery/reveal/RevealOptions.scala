/*
 * Defines two enumerations whose value names come from RevealSpec constants, so withName can look
 * them up from those strings.
 */
package com.ibm.analytics.ngp.ingest.discovery.reveal

object RevealType extends Enumeration {
  val STRING = Value(RevealSpec.STRING)
  val STRUCT = Value(RevealSpec.STRUCT)
}

object RevealMode extends Enumeration {
  val ALL = Value(RevealSpec.ALL)
  val ANY = Value(RevealSpec.ANY)
}
