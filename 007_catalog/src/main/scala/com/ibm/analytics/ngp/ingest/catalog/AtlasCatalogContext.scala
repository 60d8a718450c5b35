package com.ibm.analytics.ngp.ingest.catalog

/**
 * The Atlas context case class.
 *
 * Holds nothing, just a place holder representing an Atlas context.
 */
case class AtlasCatalogContext() extends CatalogContext
