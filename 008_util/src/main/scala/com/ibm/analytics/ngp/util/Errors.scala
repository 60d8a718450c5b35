package com.ibm.analytics.ngp.util

/**
 * An Exception class to handle the case where the user is not authorized
 */
case class AuthorizationException(msg: String) extends Exception(msg)
// An Exception class to handle the case where there is an error in processing the request
case class RequestProcessException(msg: String) extends Exception(msg)
