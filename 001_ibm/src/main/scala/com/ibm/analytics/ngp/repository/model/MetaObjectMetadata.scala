/*
 * Immutable record of a resource's guid and href, with creation and modification times as Joda
 * DateTime values.
 */
package com.ibm.analytics.ngp.repository.model

import org.joda.time.DateTime

case class MetaObjectMetadata(guid: String,
                              href: String,
                              createdAt: DateTime,
                              modifiedAt: DateTime)
