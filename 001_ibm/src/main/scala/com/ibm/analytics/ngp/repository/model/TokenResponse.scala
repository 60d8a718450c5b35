/*
 * Immutable wrapper around one token string, with value-based case class equality.
 */
package com.ibm.analytics.ngp.repository.model

case class TokenResponse(token: String)
