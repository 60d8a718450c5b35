/*
 * Holds string error-code constants: two prefixes and seven four-digit codes, one for each failing
 * OMS operation, such as listing types or searching.
 */
package com.ibm.analytics.ngp.ingest.catalog

object ErrorCodes {
  val LIBRARY_ERR_PREFIX = "LB"
  val INGEST_ERR_PREFIX = "ING"

  // error code enumeration
  val OMS_LIST_TYPES_FAILURE = "0001"
  val OMS_REGISTER_TYPES_FAILURE = "0002"
  val OMS_CREATE_INSTANCE_FAILURE = "0003"
  val OMS_SEARCH_FAILURE = "0004"
  val OMS_GET_INSTANCE_FAILURE = "0005"
  val OMS_ADD_TRAIT_FAILURE = "0006"
  val OMS_UPDATE_INSTANCE_FAILURE = "0007";
}
