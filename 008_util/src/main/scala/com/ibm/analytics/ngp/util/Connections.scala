/*
 * Resolves a named connection into a map of connector settings by querying remote REST services.
 * getConnectionDetails chooses the route: with a project token it lists the project's connection
 * assets, otherwise with a BlueID token it queries the connection service, first getting an
 * authorization header either from the config secret or from a chain of three calls (subject, IUI,
 * access token). Both routes lowercase the returned parameter keys, strip JSON quotes and hand the
 * map to convertMap, which renames entries into type-prefixed keys chosen by database_type. Shared
 * state is the mutable environment name, the prefix of every config lookup, plus tokens held in
 * NotebookRequestParams, which setEnvironmentDetails and the auth steps read and fill on first
 * use.
 */
package com.ibm.analytics.ngp.util

import javax.net.ssl.SSLContext
import java.security.NoSuchAlgorithmException
import java.util.Base64

import scala.collection.immutable.HashMap
import spray.json._
import org.apache.http.client.methods.{HttpGet, HttpPost}
import com.typesafe.config.ConfigFactory
import org.apache.http.conn.ssl.SSLConnectionSocketFactory
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.{CloseableHttpClient, HttpClients}
import org.apache.http.HttpResponse
import org.apache.http.util.EntityUtils
import org.apache.log4j.Logger
import org.apache.http.conn.{ConnectTimeoutException}
import org.apache.http.client.config.RequestConfig

object Connections {

  @transient private lazy val logger = Logger.getLogger(Connections.getClass)
  /**
   * Loaded once when the object initialises; every lookup builds its key as environment + "." +
   * name, so a null environment yields keys prefixed with "null".
   */
  val conf = ConfigFactory.load()
  /**
   * Null until setEnvironment or setEnvironmentDetails assigns it; for example "prod" makes the
   * connection lookup read "prod.apsxconnectionurl".
   */
  private var environment: String = _
  /**
    * Function to get the connection details against a symbolic constant from connection service
    * @param symbolicConstant A string which is the key
    * @return A map of key value pairs by calling the Connection service
    */
  def getConnectionDetails(symbolicConstant: String): Map[String, String] = {
    logger.info("getConnectionDetails : symbolicConstant : " + symbolicConstant)

    // set environment details
    if (getEnvironment == null) {
      // Resolved lazily on the first call; if APP_ENV_ENVIRONMENT is absent, setEnvironmentDetails
      // returns early and environment stays null.
      setEnvironmentDetails
    }

    // Get connection params either using blueid or project token
    if (NotebookRequestParams.getProjectToken == null) {
      // The project token takes precedence: the BlueID token is consulted only when no project
      // token is set, and having neither is an authorization error.
      if (NotebookRequestParams.getBlueIdToken == null) {
        logger.error("Blueid Token and Project Access Token are not set")
        throw AuthorizationException("Cannot fetch Connection Details for: " + symbolicConstant +
          " Authorization Details ( BlueID Token or Project Access " + "Token) is not set")
      } else {
        logger.info("Got a valid Blueid Token")
        getConnectionDetailsForBlueId(symbolicConstant)
      }
    } else {
      logger.info("Got a valid Project Token")
      return getConnectionDetailsForProject(symbolicConstant)
    }
  }

  /**
    * Accessor Function to get environment
    */
  def getEnvironment: String = {
    environment
  }

  /**
    * Function to set environment
    */
  def setEnvironment(env: String):Unit = {
    environment = env
  }

  /**
    * Invokes the getConnectionDetails method from a Java application to return a Map
    * containing the connection parameters for the connection identified by the provided symbolic
    * constant. The symbolic constant may be the name of a connection service instance, or if
    * invoked from a project, it may be a connection name defined in the project.
    * @param symbolicConst A `String` that is the name of a connection service instance or
    *                      a connection name in the current project.
    * @return The connection parameters as a `java.util.Map[String, String]`
    */
  def getConnectionParamsAsJavaMap(symbolicConst: String): java.util.Map[String, String] = {
    logger.info(s"Extracting connection params for the connection '$symbolicConst' ")
    // The following import is for converting the result to a Java Map
    import scala.collection.JavaConverters._
    // Get the connection parameters
    val connParamsAsJMap = getConnectionDetails(symbolicConst).asJava
    connParamsAsJMap
  }


  /**
    * Function to get the Connection parameters by calling the NGP cloud API when running on a project
    * @param symbolicConstant A string which is the key
    * @return  A map of key value pairs by calling the cloud API
    */
  def getConnectionDetailsForProject(symbolicConstant: String): Map[String, String] = {
    // Both values come from NotebookRequestParams, which other code must fill before this call.
    var authToken:String = NotebookRequestParams.getProjectToken
    var projectGuid:String = NotebookRequestParams.getProjectGuid
    val url = conf.getString(environment + ".apsxprojecturl")
    // Asks the project for all assets of type connection/cdsx-v1, then filters by name locally.
    val requestString = url + "/" + projectGuid + "/assets?types=connection/cdsx-v1"

    val response = sendHTTPRequest(requestString, authToken)
    val responseString = EntityUtils.toString(response.getEntity, "UTF-8")
    val responseJson = responseString.parseJson
    var connName = ""
    var parameters: spray.json.JsObject = null
    var returnResponse: Option[Boolean] = Some(false)
    // The response must have a top-level "assets" array; a missing key raises
    // NoSuchElementException and a non-array value a ClassCastException.
    val assetArray = responseJson.asJsObject.fields("assets").asInstanceOf[JsArray].elements

    if (!assetArray.isEmpty) {
      // The guard skips the remaining assets once a match is found, so the first asset whose name
      // equals the symbolic constant wins.
      for (asset <- assetArray if returnResponse == Some(false)) {
        // toString on a JsString keeps the JSON quotes, so "\"mydb\"" becomes mydb after all
        // double quotes are removed; the comparison is case-sensitive.
        connName = asset.asJsObject.fields("name").toString.replaceAll("\"", "")
        if (connName == symbolicConstant) {
          logger.info("Found connection string matching the symbolic constant : " + connName)
          parameters = asset.asJsObject.fields("properties").asJsObject.fields("parameters").asJsObject
          returnResponse = Some(true)
        }
      }
    }

    // Reached both when the array is empty and when no name matched.
    if (returnResponse == Some(false)) {
      throw new RequestProcessException("Could not find a Connection matching the symbolicconstant")
    }

    var paramsToConvert: Map[String, String] = new HashMap[String, String]
    //convert JsObject to Map[String, String]
    val keys = parameters.fields.keySet
    for (x <- keys) {
      // Keys are lowercased so convertMap finds entries such as "accesskey" whatever case the
      // service used; values are JSON-rendered and then unquoted, so a number keeps its text and a
      // nested object stays as JSON text. Keys differing only in case collapse to one entry.
      paramsToConvert += (x.toLowerCase -> stripDoubleQuote(parameters.fields(x).toString))
    }
    convertMap(paramsToConvert)
  }



  /**
    * Function to get the Connection parameters by calling the Connection service
    * @param symbolicConstant A string which is the key
    * @return A map of key value pairs by calling the Connection service
    */
  def getConnectionDetailsForBlueId(symbolicConstant: String): Map[String, String] = {
    var authToken = ""
    var parameters: spray.json.JsObject = null

    // Scheduled-notebook tokens have the form name:orgId; for "a.b:org1" the org id becomes "org1"
    // and the header is "NGP " plus Base64 of "a.b:" followed by the configured secret. Segments
    // after a second colon are ignored.
    if (NotebookRequestParams.getBlueIdToken.matches(".*[.]ibm[.]com:.*")) {
      logger.debug("BlueidToken matches scheduled notebook use case")
      val ngpSecret = conf.getString(environment + ".ngpsecret")
      val splitString = NotebookRequestParams.getBlueIdToken split(":")
      NotebookRequestParams.setOrgId(splitString(1))
      val authValue: String = splitString(0) + ":" + ngpSecret
      val encodedValue:String = new String(Base64.getEncoder.encode(authValue.getBytes("UTF-8")), "UTF-8")
      authToken = "NGP " + encodedValue
    } else {
      // The derived bearer token is cached in NotebookRequestParams, so the three-call exchange
      // runs only while no token is cached.
      if (null == NotebookRequestParams.getBlueMixIdToken) {
        val token = getBluemixTokenFromBlueId(NotebookRequestParams.getBlueIdToken)
        NotebookRequestParams.setBlueMixIdToken(token)
      }

      authToken = "bearer " + NotebookRequestParams.getBlueMixIdToken
    }

    // The org id must come from the scheduled branch above or have been set beforehand; the bearer
    // branch does not set it.
    if (NotebookRequestParams.getOrgId == null) {
        throw AuthorizationException("Cannot fetch Connection Details for: " + symbolicConstant +
          " Organization id is not set")
    }
    val url = conf.getString(environment + ".apsxconnectionurl")
    // The symbolic constant and org id are concatenated into the query as they are, without URL
    // encoding.
    val requestString = url +
      "?q=name:" + symbolicConstant +
      "&organization_guid=" + NotebookRequestParams.getOrgId

    val response = sendHTTPRequest(requestString, authToken)
    val responseString = EntityUtils.toString(response.getEntity, "UTF-8")
    val responseJson = responseString.parseJson

    // total_results is compared as rendered JSON text, so a count of zero appears as "0".
    val totalResults = responseJson.asJsObject.fields("total_results").toString
    if (totalResults == "0" ) {
      throw new RequestProcessException("No result found for request: " + requestString)
    } else {
      // Only the first resource is used when several match the name.
      parameters = responseJson.asJsObject.fields("resources").asInstanceOf[JsArray].elements(0).asJsObject
        .fields("entity").asJsObject.fields("parameters").asJsObject
    }
    var paramsToConvert :Map[String, String] = new HashMap[String, String]
    //convert JsObject to Map[String, String]
    val keys = parameters.fields.keySet
    for( x <- keys){
      paramsToConvert += ( x.toLowerCase -> stripDoubleQuote(parameters.fields(x).toString) )
    }
    convertMap(paramsToConvert)
  }

  /**
    * Function to send the HTTP request
    */
  def sendHTTPRequest(requestString: String, authToken: String): HttpResponse = {
    // The whole request URL, including the query, is logged at info level.
    logger.info("Sending Http request with " + requestString)
    val request = new HttpGet(requestString)
    request.addHeader("Authorization", authToken)
    request.addHeader("Content-type", "application/json")

    // A new client is built for each request, each with the TLS and timeout settings from
    // getHttpClient.
    val httpClient = getHttpClient
    var response: HttpResponse = null
    try {
      response = httpClient.execute(request)
    } catch {
      // Only connect timeouts are logged before being rethrown; other I/O errors propagate
      // unlogged.
      case ex: ConnectTimeoutException =>
        logger.error("LB_UTIL_0004: APSX Connections http call to get Connector details  timed out after wait period of 15 seconds.", ex)
        throw ex
    }
    val statusCode = response.getStatusLine().getStatusCode()
    // A 401 maps to AuthorizationException and any other non-200 to RequestProcessException; on
    // 200 the entity is left unread for the caller to consume.
    if (statusCode == 401) {
      throw new AuthorizationException("Got unauthorized response. Request is: " + request)
    }
    if (statusCode != 200) {
      throw new RequestProcessException("Got Error " + statusCode + "while processing request: " + request)
    }
    response
  }


  /**
    * Function to get a Bluemix Token fom an incoming blueid token
    */
  def getBluemixTokenFromBlueId(blueidToken: String): String = {
    if (blueidToken == null) {
      logger.info("Blueid token is not set")
      throw AuthorizationException("Authorization detail(blue id token) is not set")
    }
    logger.debug ("get bluemix token for blueidtoken")
    // The order is required: the subject feeds the IUI lookup, and the IUI is substituted into the
    // token URL.
    val sub = getSubFromIdaas(blueidToken)

    val iui = getIuiFromAccounts(sub, blueidToken)

    val token = getAccesstokenFromUAA(iui, blueidToken)

    token
  }


  /**
   * Looks up the account whose name equals the subject and returns metadata.iui of the first
   * resource, unquoted; zero results raise RequestProcessException.
   */
  def getIuiFromAccounts(sub: String, blueidToken: String): String = {
    logger.debug("Get IUI for sub: " + sub)
    val accountsUrl = conf.getString(environment + ".apsxaccountsurl")
    val accountsQueryUrl = accountsUrl + "?q=name:" + sub
    val request = new HttpGet(accountsQueryUrl)
    request.addHeader("Authorization", "bearer " + blueidToken)

    val httpClient = getHttpClient
    var response: HttpResponse = null

    try {
      response = httpClient.execute(request)
    } catch {
        case ex: ConnectTimeoutException =>
            logger.error("LB_UTIL_0002: APSX Accounts http call to get IUI timed out after wait period of 15 seconds.", ex)
            throw ex
        }

      val statusCode = response.getStatusLine().getStatusCode()
      if (statusCode == 401) {
           throw new AuthorizationException("Got unauthorized response. Request is: " + request)
      }
      if (statusCode !=  200) {
           throw new RequestProcessException("Error processing request: " + request)
      }
      val responseString = EntityUtils.toString(response.getEntity, "UTF-8")
      val responseJson = responseString.parseJson

      val totalResults = responseJson.asJsObject.fields("total_results").toString
      if (totalResults == "0" ) {
          throw new RequestProcessException("No result found for request: " + request)
      } else {
          val iui = stripDoubleQuote(responseJson.asJsObject.fields("resources").asInstanceOf[JsArray].elements(0).asJsObject
                      .fields("metadata").asJsObject.fields("iui").toString)
          logger.debug("got iui: " + iui)
          iui
      }
  }

  /**
    * Function to get the Subject ID from the IDAAS Service
    */
  def getSubFromIdaas(blueidToken: String): String = {
    logger.debug("Get Sub for BlueidToken")
    // The config key read here is "idassurl", spelled as shown.
    val idaasUrl = conf.getString(environment + ".idassurl")
    val request = new HttpGet(idaasUrl)
    request.addHeader("Authorization", "bearer " + blueidToken)

    val httpClient = getHttpClient
    var response: HttpResponse = null
    try {
      response = httpClient.execute(request)
    } catch {
      case ex: ConnectTimeoutException =>
        logger.error("LB_UTIL_0001: IDAAS http call to get SUB timed out after wait period of 15 seconds.", ex)
        throw ex
    }

    val statusCode = response.getStatusLine().getStatusCode()
    if (statusCode == 401) {
      throw AuthorizationException("Got unauthorized response. Request is: " + request)
    }
    if (response.getStatusLine().getStatusCode() != 200) {
      throw RequestProcessException("Error processing request: " + request)
    }
    val responseString = EntityUtils.toString(response.getEntity(), "UTF-8")
    val responseJson=responseString.parseJson
    // Reads the "sub" field of the response object; a missing field raises NoSuchElementException.
    val sub = stripDoubleQuote(responseJson.asJsObject.fields("sub").toString)
    logger.debug("got sub: " + sub)
    sub
  }


  /**
    * Function to get the Access Token from the BlueID Token
    */
  def getAccesstokenFromUAA(iui: String, blueidToken: String): String = {
    logger.debug("Get Accesstoken for iui: " + iui)
    val uaaUrl = conf.getString(environment + ".apsxiuiurl")
    // The configured URL carries a literal "<iui>" placeholder that is replaced by the IUI, for
    // example ".../<iui>/token" becoming ".../X123/token".
    val tokenUrl = uaaUrl.replace("<iui>", iui)

    val request = new HttpPost(tokenUrl)
    request.setHeader("Content-type", "application/x-www-form-urlencoded")
    request.setHeader("Authorization", "bearer " + blueidToken)
    // The body carries grant_type=blue_id and the BlueID token, sent with the form-urlencoded
    // content type set above.
    val json = """{
                   grant_type=blue_id&blue_id_token=""" + blueidToken +"""
                   }"""

    request.setEntity(new StringEntity(json))

    val httpClient = getHttpClient
    var response: HttpResponse = null
    try {
      response = httpClient.execute(request)
    } catch {
      case ex: ConnectTimeoutException =>
        logger.error("LB_UTIL_0003: APSX Accounts http call to get Bluemix Token timed out after wait period of 15 seconds.", ex)
        throw ex
    }

    val statusCode = response.getStatusLine().getStatusCode()
    if (statusCode == 401) {
      throw new AuthorizationException("Got unauthorized response. Request is: " + request)
    }
    if (response.getStatusLine().getStatusCode() != 200) {
      throw new RequestProcessException("Error processing request: " + request)
    }
    val responseString = EntityUtils.toString(response.getEntity(), "UTF-8")
    val responseJson = responseString.parseJson
    // The access_token field is unquoted and returned without being logged.
    val accessToken = stripDoubleQuote(responseJson.asJsObject.fields("access_token").toString())
    logger.debug("got accessToken")
    accessToken
  }

  /**
    * Function to set the environment details based on the environment
    */
  def setEnvironmentDetails():Unit = {
    var env = ""
    var domain = ""
    var notebookENV = ""
    // Without APP_ENV_ENVIRONMENT nothing is changed, so environment keeps its previous value.
    try
      env = sys.env("APP_ENV_ENVIRONMENT")
    catch {
      case _: Throwable => return
    }
    try
      domain = sys.env("APP_ENV_BM_DOMAIN")
    catch {
      // The domain and notebook API fall back to defaults when unset, which lets an environment of
      // "prod" alone resolve to ysprod.
      case _: Throwable => domain = "stage1.ng.bluemix.net"
    }
    try
      notebookENV = sys.env("APP_ENV_CDSX_NOTEBOOKS_API")
    catch {
      case _: Throwable => notebookENV = "cdsx-notebooks-api.ng.bluemix.net"
    }
    // All comparisons ignore case; for example APP_ENV_ENVIRONMENT "PROD" with the production
    // domain gives "prod", or "prodqa" when the notebook API is the QA host. Any combination not
    // listed leaves environment unchanged.
    if (env.equalsIgnoreCase("prod") && domain.equalsIgnoreCase("ng.bluemix.net")) {
      if (notebookENV.equalsIgnoreCase("cdsx-notebooks-api-qa.ng.bluemix.net")) environment = "prodqa"
      else environment = "prod" // PROD ENV
    }
    else if (env.equalsIgnoreCase("prod") && domain.equalsIgnoreCase("stage1.ng.bluemix.net")) environment = "ysprod" // YS1-PROD ENV
    else if (env.equalsIgnoreCase("dev") && domain.equalsIgnoreCase("stage1.ng.bluemix.net")) environment = "dev" // YS1 - DEV ENV
  }

  /**
    * Function to get a Http Client to execute HTTP requests
    */
  private def getHttpClient: org.apache.http.client.HttpClient = {
    var sslContext: SSLContext = null
    try
      // On NoSuchAlgorithmException sslContext stays null and the assert below fails.
      sslContext = SSLContext.getDefault
    catch {
      case ex: NoSuchAlgorithmException =>

    }
    assert(null != sslContext)
    // Restricts connections to TLSv1.2; the null cipher suites and hostname verifier leave those
    // to the library's defaults.
    val sf = new SSLConnectionSocketFactory(sslContext, Array[String]("TLSv1.2"), null, null)
    // 15000 ms is the connect timeout the log messages call 15 seconds; it does not limit how long
    // a response takes to read.
    val requestConfig = RequestConfig.custom.setConnectTimeout(15000).build
    val httpclient: CloseableHttpClient = HttpClients.custom.setSSLSocketFactory(sf).setDefaultRequestConfig(requestConfig).build
    httpclient
  }

  /**
   * Removes at most one leading and one trailing quote, then trims, so "\"abc \"" becomes "abc";
   * escaped quotes inside the value remain.
   */
  private def stripDoubleQuote(str: String):String = {
    str.stripPrefix("\"").stripSuffix("\"").trim
  }

  /**
   * Builds a new map holding only the renamed keys for the detected type, dropping every other
   * parameter; for database_type "s3" the result has region, access key and secret key under
   * type:amazons3.connection.*.
   */
  private def convertMap(params: Map[String, String]): Map[String, String] = {
    logger.debug("convertMap for params: " + params)
    
    var modifiedParams : Map[String, String] = new HashMap()
    
      params.get("database_type") match {
        case Some(y) =>
          // Matching on the value is case-sensitive, because only keys were lowercased; "S3" falls
          // to the unsupported case.
          y match {
            case "softlayerobjectstorage" =>
                // Each required source key must be present; a missing one such as "loginurl" makes
                // params(...) throw NoSuchElementException.
                modifiedParams = modifiedParams + ("type:softlayerobjectstorage.connection.url" -> params("loginurl"));
                modifiedParams = modifiedParams + ("type:softlayerobjectstorage.connection.accesskey" -> params("accesskey"));
                modifiedParams = modifiedParams + ("type:softlayerobjectstorage.connection.secretkey" -> params("secretkey"))
            case "s3" =>
                modifiedParams = modifiedParams + ("type:amazons3.connection.region" -> params("region"));
                modifiedParams = modifiedParams + ("type:amazons3.connection.accesskey" -> params("accesskey"));
                modifiedParams = modifiedParams + ("type:amazons3.connection.secretkey" -> params("secretkey"))   
            case "dashdb" =>
                modifiedParams = modifiedParams + ("type:dashdb.connection.host" -> params("host"));
                modifiedParams = modifiedParams + ("type:dashdb.connection.database" -> params("database"));
                // Dash DB reads its user name from the "user" key but stores it as "username".
                modifiedParams = modifiedParams + ("type:dashdb.connection.username" -> params("user"));
                modifiedParams = modifiedParams + ("type:dashdb.connection.password" -> params("password"))                         
            case _ => throw new IllegalArgumentException("Connectiontype : " + y + " is not supported");               
              
            }
        // A response without database_type is rejected rather than returned unconverted.
        case _ => throw new IllegalArgumentException("No database_type key found in response");     
     }
    modifiedParams

  }

}
