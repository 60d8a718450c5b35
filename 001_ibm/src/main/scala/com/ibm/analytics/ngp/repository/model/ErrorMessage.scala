/*
 * Immutable record of an error, holding its code, message, description and a further-information
 * string.
 */
package com.ibm.analytics.ngp.repository.model

case class ErrorMessage(code: String,
                        message: String,
                        description: String,
                        moreInfo: String)
