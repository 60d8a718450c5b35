package com.ibm.analytics.ngp.ingest.catalog

/**
 * A null context representation, for a catalog service that does not exist.
 */
case class NullCatalogContext() extends CatalogContext
