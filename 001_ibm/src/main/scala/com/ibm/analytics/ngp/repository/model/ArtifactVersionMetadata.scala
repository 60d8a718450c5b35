/*
 * Immutable record of an artifact version's guid, its href, and a separate content href.
 */
package com.ibm.analytics.ngp.repository.model

case class ArtifactVersionMetadata(guid: String,
                                   href: String,
                                   contentHref: String)
