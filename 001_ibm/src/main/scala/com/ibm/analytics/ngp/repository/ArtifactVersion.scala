/*
 * Lets a plain string stand in wherever an ArtifactVersion is expected, through an implicit
 * conversion.
 */
package com.ibm.analytics.ngp.repository

import scala.language.implicitConversions

class ArtifactVersionString(s: String) extends ArtifactVersion {
  override def version: String = s
}

object ArtifactImplicits {
  implicit def string2ArtifactVersion(s: String): ArtifactVersion = new ArtifactVersionString(s)
}
