/*
 * Fetches an access token by sending the user's credentials as HTTP Basic authentication in a GET
 * to the identity token endpoint, then reads the token field from the JSON reply. basePath and
 * apiInvoker are mutable, so later calls can go to another host or invoker; 401 and 404 replies
 * become None and other API errors propagate.
 */
package com.ibm.analytics.ngp.repository.api

import java.nio.charset.StandardCharsets
import java.util.Base64

import com.ibm.analytics.ngp.repository.swagger.client.{ApiException, ApiInvoker}

import scala.collection.mutable.HashMap
import com.ibm.analytics.ngp.repository.model.TokenResponse

class TokenApi(val defBasePath: String = "https://ibm-watson-ml.mybluemix.net/",
               defApiInvoker: ApiInvoker = ApiInvoker) {

  var basePath = defBasePath
  var apiInvoker = defApiInvoker

  def generateToken(user: String, password: String): Option[String] = {
    // create path and map variables
    val path = "/v2/identity/token".replaceAll("\\{format\\}", "json")

    // query params
    val queryParams = new HashMap[String, String]

    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // Joins user and password with a colon before encoding, so user "a" and password "b" yield
    // "YTpi".
    val userPassword = Base64.getEncoder.encodeToString(s"$user:$password".getBytes(StandardCharsets.UTF_8))

    headerParams += "Authorization" -> ("Basic " + userPassword)

    try {
      apiInvoker.invokeApi(basePath, path, "GET", queryParams.toMap, formParams.toMap, null, headerParams.toMap, contentType) match {
        // Any result that is not a String, such as a null body, yields None.
        case s: String => Some(ApiInvoker.deserialize(s, "", classOf[TokenResponse]).asInstanceOf[TokenResponse].token)
        case _ => None
      }
    } catch {
      // unauthorized or not found yield no token
      case ex: ApiException if Array(401, 404) contains ex.code => None
      case ex: ApiException => throw ex
    }
  }
}
