/*
 * Six query items, each pairing a default field name with a default comparison operator; both are
 * constructor defaults, so any caller may override either.
 */
package com.ibm.analytics.ngp.ingest.catalog.query.dsl

private[dsl] case class DSLCreatedBy(name: String = "createdByUser", operator: String = "=") extends DSLQueryItem

private[dsl] case class DSLModifiedBy(name: String = "modifiedByUser", operator: String = "=") extends DSLQueryItem

/**
 * Before and after items share one timestamp field and differ only in operator, and <= or >=
 * includes the bound itself.
 */
private[dsl] case class DSLCreatedBefore(name: String = "creationTimestamp", operator: String = "<=") extends DSLQueryItem

private[dsl] case class DSLCreatedAfter(name: String = "creationTimestamp", operator: String = ">=") extends DSLQueryItem

private[dsl] case class DSLUpdatedBefore(name: String = "modificationTimestamp", operator: String = "<=") extends DSLQueryItem

private[dsl] case class DSLUpdatedAfter(name: String = "modificationTimestamp", operator: String = ">=") extends DSLQueryItem
