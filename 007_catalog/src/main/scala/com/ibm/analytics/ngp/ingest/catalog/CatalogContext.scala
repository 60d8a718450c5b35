/*
 * Marker type with no members; CatalogClient.apply chooses a client by its concrete class.
 */
package com.ibm.analytics.ngp.ingest.catalog

trait CatalogContext {
}
