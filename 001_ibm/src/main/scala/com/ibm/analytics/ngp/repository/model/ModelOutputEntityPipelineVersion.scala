/*
 * Immutable record of a pipeline version's guid and href, compared by value.
 */
package com.ibm.analytics.ngp.repository.model

case class ModelOutputEntityPipelineVersion(guid: String, href: String)
