/*
 * Immutable pair of a model's guid and href, compared by value.
 */
package com.ibm.analytics.ngp.repository.model

case class ModelVersionOutputEntityModel(guid:String, href:String)
