/*
 * Immutable id-and-href pair; case class equality compares both string fields.
 */
package com.ibm.analytics.ngp.repository.model

case class PipelineVersionOutputEntityParent(id: String, href: String)
