/*
 * Adds token-based sign-in to a repository client. Credentials are exchanged for a token, and the
 * token is stored as a Bearer Authorization entry in the invoker's shared default headers, so
 * every later request through that invoker carries it.
 */
package com.ibm.analytics.ngp.repository

import com.ibm.analytics.ngp.repository.api.TokenApi

import scala.util.Try

trait MLAuthorization {

  case class AuthorizationFailed(message: String) extends RuntimeException(message)

  private[repository] def authorizationBasePath: String

  private[repository] def apiInvoker: MLApiInvoker
  /**
   * Built when the trait initializes, so authorizationBasePath and apiInvoker must already return
   * usable values at that point.
   */
  private[repository] val tokenApi = new TokenApi(authorizationBasePath, apiInvoker)

  def addHeader(key: String, value: String) =
    this.apiInvoker.defaultHeaders += key -> value

  def authorize(user: String, password: String): Try[Unit] = {

    // exchange the credentials for a token and use it for later requests
    Try(tokenApi.generateToken(user, password) match {
      case Some(token) => authorize(token)
      case None => throw AuthorizationFailed("Invalid Watson ML service credentials")
    })
  }

  def authorize(token: String): Unit = {
    addHeader("Authorization",s"Bearer $token")
  }
}
