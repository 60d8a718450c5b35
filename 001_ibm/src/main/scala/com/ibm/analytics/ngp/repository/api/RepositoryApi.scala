package com.ibm.analytics.ngp.repository.api

import java.io.InputStream

import com.ibm.analytics.ngp.repository.model._
import com.ibm.analytics.ngp.repository.swagger.client.{ApiException, ApiInvoker}
import com.sun.jersey.multipart.FormDataMultiPart
import com.ibm.analytics.ngp.repository.swagger.client.ApiInvoker.{deserialize => deserialize}

import scala.collection.mutable.HashMap

/**
 * Client for the pipeline and model artifact endpoints. Every call maps both a null response and
 * an HTTP 404 to None, so None never tells a missing artifact apart from an empty reply. Any other
 * ApiException is rethrown unchanged.
 */
class RepositoryApi(val defBasePath: String = "https://ibm-watson-ml.mybluemix.net/",
                    defApiInvoker: ApiInvoker = ApiInvoker) {
  /**
   * Both fields are mutable. Reassigning basePath or apiInvoker changes where all later calls go
   * and which defaultHeaders addHeader writes to. Calls already in progress keep the values they
   * read.
   */
  var basePath = defBasePath
  var apiInvoker = defApiInvoker
  def addHeader(key: String, value: String) = {
    // This writes into the invoker's defaultHeaders, not a per-instance copy. With the default
    // argument, the invoker is the shared ApiInvoker object. A header added here then reaches
    // every request made through that object, including those from other RepositoryApi instances.
    apiInvoker.defaultHeaders += key -> value
  }
  /**
   * Create pipeline
   * 
   * @param pipelineInput Pipeline object that needs to be stored
   * @return the raw response, or the existing pipeline on a conflict
   */
  def createPipeline (pipelineInput: PipelineInput) : Option[Any] = {
    // create path and map variables
    val path = "/v2/artifacts/pipelines".replaceAll("\\{format\\}","json")

    val contentTypes = List("application/json", "application/json")
    // Only the first entry of contentTypes is used as the request content type. Reordering the
    // list changes what is sent.
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]

    // verify required params are set
    if(pipelineInput == null) throw new Exception("Missing required parameter 'pipelineInput' when calling RepositoryApi->createPipeline")

    // The input object itself is the body; turning it into JSON is left to the invoker, according
    // to contentType.
    var postBody: AnyRef = pipelineInput

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      // toMap takes immutable snapshots of the per-call maps, so the invoker never sees later
      // changes to them.
      val response = apiInvoker.invokeApi(basePath, path, "POST", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        Some(response)
      }
      else {
        None
      }
    } catch {
      // A 404 gives None, the same as a null response.
      case ex: ApiException if(ex.code == 404) => None
      // A 409 Conflict is not treated as an error here. The exception message is parsed as a
      // PipelineOutput and returned in Some. This is why the result type is Option[Any]: callers
      // may get either the raw response from a successful create or a typed PipelineOutput, and
      // must match on both.
      case ex: ApiException if(ex.code == 409) => Some(deserialize(ex.getMessage, "", classOf[PipelineOutput]).asInstanceOf[PipelineOutput])
      // Only ApiException is matched. Other exceptions from the invoker or from deserialize
      // propagate untouched.
      case ex: ApiException => throw ex
    }
  }
  /**
   * Create model
   * 
   * @param modelInput Model object that needs to be stored
   * @return the raw response, or the existing model on a conflict
   */
  def createPipelineModel (modelInput: ModelInput) : Option[Any] = {
    // create path and map variables
    val path = "/v2/artifacts/models".replaceAll("\\{format\\}","json")

    val contentTypes = List("application/json", "application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]

    // verify required params are set
    if(modelInput == null) throw new Exception("Missing required parameter 'modelInput' when calling RepositoryApi->createPipelineModel")

    var postBody: AnyRef = modelInput

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "POST", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        Some(response)
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      // A 409 Conflict is parsed from the exception message as a ModelOutput. Callers therefore
      // get either the raw create response or a typed ModelOutput inside the same Option[Any].
      case ex: ApiException if(ex.code == 409) => Some(deserialize(ex.getMessage, "", classOf[ModelOutput]).asInstanceOf[ModelOutput])
      case ex: ApiException => throw ex
    }
  }
  /**
   * Create model version
   * 
   * @param modelId id of saved model
   * @param modelVersionInput Model version object that needs to be stored
   */
  def createPipelineModelVersion (modelId: String,
                                  modelVersionInput: ModelVersionInput) : Option[String] = {
    // create path and map variables
    val path = "/v2/artifacts/models/{modelId}/versions".replaceAll("\\{format\\}","json").replaceAll("\\{" + "modelId" + "\\}",apiInvoker.escape(modelId))

    val contentTypes = List("application/json", "application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]

    // verify required params are set
    if(modelVersionInput == null) throw new Exception("Missing required parameter 'modelVersionInput' when calling RepositoryApi->createPipelineModelVersion")

    var postBody: AnyRef = modelVersionInput

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      // The raw response string is returned as is; it is not deserialized into a version object.
      val response = apiInvoker.invokeApi(basePath, path, "POST", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        Some(response)
      }
      else {
        None
      }
    } catch {
      // 409 is not special-cased here, unlike createPipelineModel, so a conflict is rethrown as an
      // ApiException.
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Create pipeline version
   * 
   * @param pipelineId id of saved pipeline
   * @param pipelineVersionInput Pipeline version object that needs to be stored
   */
  def createPipelineVersion (pipelineId: String,
                             pipelineVersionInput: PipelineVersionInput) : Option[String] = {
    // create path and map variables
    val path = "/v2/artifacts/pipelines/{pipelineId}/versions".replaceAll("\\{format\\}","json").replaceAll("\\{" + "pipelineId" + "\\}",apiInvoker.escape(pipelineId))

    val contentTypes = List("application/json", "application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]

    // verify required params are set
    if(pipelineVersionInput == null) throw new Exception("Missing required parameter 'pipelineVersionInput' when calling RepositoryApi->createPipelineVersion")

    var postBody: AnyRef = pipelineVersionInput

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "POST", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        Some(response)
      }
      else {
        None
      }
    } catch {
      // As with model versions, a conflict is rethrown rather than parsed.
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Delete pipeline
   * 
   * @param pipelineId id of saved pipeline
   */
  def deletePipeline (pipelineId: String) = {
    // create path and map variables
    val path = "/v2/artifacts/pipelines/{pipelineId}".replaceAll("\\{format\\}","json").replaceAll("\\{" + "pipelineId" + "\\}",apiInvoker.escape(pipelineId))

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]
    // DELETE sends no body, so postBody stays null.
    var postBody: AnyRef = null

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "DELETE", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      // Success yields Unit, while a null response or a 404 yields None. The inferred result type
      // is therefore a common supertype of Unit and None. Callers comparing against None can
      // detect "not found", but nothing finer.
      if(response != null){
        ()
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Delete model
   * 
   * @param modelId id of saved model
   */
  def deletePipelineModel (modelId: String) = {
    // create path and map variables
    val path = "/v2/artifacts/models/{modelId}".replaceAll("\\{format\\}","json").replaceAll("\\{" + "modelId" + "\\}",apiInvoker.escape(modelId))

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]
    var postBody: AnyRef = null

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "DELETE", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        ()
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Download model version content
   * 
   * @param modelId id of saved model
   * @param versionId id of saved model version
   * @param accept value of the Accept header
   */
  def downloadPipelineModelVersion (modelId: String,
                                    versionId: String,
                                    accept: String) = {
    // create path and map variables
    val path = "/v2/artifacts/models/{modelId}/versions/{versionId}/content".replaceAll("\\{format\\}","json").replaceAll("\\{" + "modelId" + "\\}",apiInvoker.escape(modelId)).replaceAll("\\{" + "versionId" + "\\}",apiInvoker.escape(versionId))

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]
    var postBody: AnyRef = null

    // The caller's Accept value is set per request, choosing the format of the downloaded content.
    // It is put in headerParams, so it does not touch the invoker's defaultHeaders.
    headerParams += "Accept" -> accept

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "GET", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      // The downloaded content is returned in Some.
      if(response != null){
        Some(response)
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Download pipeline version content
   * 
   * @param pipelineId id of saved pipeline
   * @param versionId id of saved pipeline version
   * @param accept value of the Accept header
   */
  def downloadPipelineVersion (pipelineId: String,
                               versionId: String,
                               accept: String) = {
    // create path and map variables
    val path = "/v2/artifacts/pipelines/{pipelineId}/versions/{versionId}/content".replaceAll("\\{format\\}","json").replaceAll("\\{" + "pipelineId" + "\\}",apiInvoker.escape(pipelineId)).replaceAll("\\{" + "versionId" + "\\}",apiInvoker.escape(versionId))

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]
    var postBody: AnyRef = null

    // The per-request Accept header picks the download format and leaves defaultHeaders unchanged.
    headerParams += "Accept" -> accept

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "GET", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      // The response body is returned in Some.
      if(response != null){
        Some(response)
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Get pipeline details
   * 
   * @param pipelineId id of saved pipeline
   */
  def getPipeline (pipelineId: String) : Option[PipelineOutput] = {
    // create path and map variables
    val path = "/v2/artifacts/pipelines/{pipelineId}".replaceAll("\\{format\\}","json").replaceAll("\\{" + "pipelineId" + "\\}",apiInvoker.escape(pipelineId))

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]
    var postBody: AnyRef = null

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "GET", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        // The body is deserialized into a PipelineOutput. asInstanceOf throws ClassCastException
        // if deserialize returns anything else, and that exception is not caught by the
        // ApiException cases.
        Some(deserialize(response, "", classOf[PipelineOutput]).asInstanceOf[PipelineOutput])
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Get model details
   * 
   * @param modelId id of saved model
   */
  def getPipelineModel (modelId: String) : Option[ModelOutput] = {
    // create path and map variables
    val path = "/v2/artifacts/models/{modelId}".replaceAll("\\{format\\}","json").replaceAll("\\{" + "modelId" + "\\}",apiInvoker.escape(modelId))

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]
    var postBody: AnyRef = null

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "GET", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        // deserialize with an empty container name parses a single ModelOutput, and the cast fails
        // outside the ApiException cases if it is anything else.
        Some(deserialize(response, "", classOf[ModelOutput]).asInstanceOf[ModelOutput])
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Get specific version of model details
   * 
   * @param modelId id of saved model
   * @param versionId id of saved model version
   */
  def getPipelineModelVersion (modelId: String,
                               versionId: String) : Option[ModelVersionOutput] = {
    // create path and map variables
    val path = "/v2/artifacts/models/{modelId}/versions/{versionId}".replaceAll("\\{format\\}","json").replaceAll("\\{" + "modelId" + "\\}",apiInvoker.escape(modelId)).replaceAll("\\{" + "versionId" + "\\}",apiInvoker.escape(versionId))

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]
    var postBody: AnyRef = null

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "GET", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        // The body is parsed as a single ModelVersionOutput.
        Some(deserialize(response, "", classOf[ModelVersionOutput]).asInstanceOf[ModelVersionOutput])
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Get all model version details
   * 
   * @param modelId id of saved model
   * @param q query, sent as parameter 'q' unless null
   */
  def getPipelineModelVersions (modelId: String,
                                q: String) : Option[ArrayModelVersionOutput] = {
    // create path and map variables
    val path = "/v2/artifacts/models/{modelId}/versions".replaceAll("\\{format\\}","json").replaceAll("\\{" + "modelId" + "\\}",apiInvoker.escape(modelId))

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]
    // String.valueOf turns a null q into the text "null", so a null query sends no q parameter. A
    // q holding the literal string "null" is dropped in the same way. An empty string is still
    // sent as q=.
    if(String.valueOf(q) != "null") queryParams += "q" -> q.toString
    var postBody: AnyRef = null

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "GET", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        // The list arrives as one ArrayModelVersionOutput value, not as a Scala collection.
        Some(deserialize(response, "", classOf[ArrayModelVersionOutput]).asInstanceOf[ArrayModelVersionOutput])
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Get summaries of all models details
   * 
   * @param q query, sent as parameter 'q' unless null
   */
  def getPipelineModels (q: String) : Option[ArrayModelOutput] = {
    // create path and map variables
    val path = "/v2/artifacts/models".replaceAll("\\{format\\}","json")

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]
    // A null q is omitted, as is the literal string "null".
    if(String.valueOf(q) != "null") queryParams += "q" -> q.toString
    var postBody: AnyRef = null

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "GET", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        // The body is parsed as an ArrayModelOutput wrapper.
        Some(deserialize(response, "", classOf[ArrayModelOutput]).asInstanceOf[ArrayModelOutput])
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Get specific version of pipeline details
   * 
   * @param pipelineId id of saved pipeline
   * @param versionId id of saved pipeline version
   */
  def getPipelineVersion (pipelineId: String,
                          versionId: String) : Option[PipelineVersionOutput] = {
    // create path and map variables
    val path = "/v2/artifacts/pipelines/{pipelineId}/versions/{versionId}".replaceAll("\\{format\\}","json").replaceAll("\\{" + "pipelineId" + "\\}",apiInvoker.escape(pipelineId)).replaceAll("\\{" + "versionId" + "\\}",apiInvoker.escape(versionId))

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]
    var postBody: AnyRef = null

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "GET", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        // The body is parsed as a single PipelineVersionOutput.
        Some(deserialize(response, "", classOf[PipelineVersionOutput]).asInstanceOf[PipelineVersionOutput])
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Get all versions of pipeline details
   * 
   * @param pipelineId id of saved pipeline
   * @param q query, sent as parameter 'q' unless null
   */
  def getPipelineVersions (pipelineId: String,
                           q: String) : Option[ArrayPipelineVersionOutput] = {
    // create path and map variables
    val path = "/v2/artifacts/pipelines/{pipelineId}/versions".replaceAll("\\{format\\}","json").replaceAll("\\{" + "pipelineId" + "\\}",apiInvoker.escape(pipelineId))

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]
    // A null q, or the literal string "null", adds no q parameter.
    if(String.valueOf(q) != "null") queryParams += "q" -> q.toString
    var postBody: AnyRef = null

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "GET", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        // The body is parsed as an ArrayPipelineVersionOutput wrapper.
        Some(deserialize(response, "", classOf[ArrayPipelineVersionOutput]).asInstanceOf[ArrayPipelineVersionOutput])
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Get summaries of all pipeline details
   * 
   * @param q query, sent as parameter 'q' unless null
   */
  def getPipelines (q: String) : Option[ArrayPipelineOutput] = {
    // create path and map variables
    val path = "/v2/artifacts/pipelines".replaceAll("\\{format\\}","json")

    val contentTypes = List("application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]
    // A null q, or the literal string "null", adds no q parameter.
    if(String.valueOf(q) != "null") queryParams += "q" -> q.toString
    var postBody: AnyRef = null

    if(contentType.startsWith("multipart/form-data")) {
      val mp = new FormDataMultiPart()
      postBody = mp
    }

    try {
      val response = apiInvoker.invokeApi(basePath, path, "GET", queryParams.toMap, formParams.toMap, postBody, headerParams.toMap, contentType)
      if(response != null){
        // The body is parsed as an ArrayPipelineOutput wrapper.
        Some(deserialize(response, "", classOf[ArrayPipelineOutput]).asInstanceOf[ArrayPipelineOutput])
      }
      else {
        None
      }
    } catch {
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Upload model version content
   * 
   * @param modelId id of saved model
   * @param versionId id of saved model version
   * @param content content to upload
   */
  def uploadPipelineModelVersion (modelId: String,
                                  versionId: String,
                                  content: InputStream) = {
    // create path and map variables
    val path = "/v2/artifacts/models/{modelId}/versions/{versionId}/content".replaceAll("\\{format\\}","json").replaceAll("\\{" + "modelId" + "\\}",apiInvoker.escape(modelId)).replaceAll("\\{" + "versionId" + "\\}",apiInvoker.escape(versionId))

    val contentTypes = List("application/octet-stream", "application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]

    try {
      // The InputStream is handed over as the body directly, bypassing the postBody/multipart
      // step. The request content type is application/octet-stream, the first entry of
      // contentTypes. The stream is read by the invoker; this method neither rewinds nor closes
      // it.
      val response = apiInvoker.invokeApi(basePath, path, "PUT", queryParams.toMap, formParams.toMap, content, headerParams.toMap, contentType, "application/json")
      if(response != null){
        ()
      }
      else {
        None
      }
    } catch {
      // A 404 here means the model or the version was not found; both give None, like a null
      // response.
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
  /**
   * Upload pipeline version content
   * 
   * @param pipelineId id of saved pipeline
   * @param versionId id of saved pipeline version
   * @param content content to upload
   */
  def uploadPipelineVersion (pipelineId: String,
                             versionId: String,
                             content: InputStream) = {
    // create path and map variables
    val path = "/v2/artifacts/pipelines/{pipelineId}/versions/{versionId}/content".replaceAll("\\{format\\}","json").replaceAll("\\{" + "pipelineId" + "\\}",apiInvoker.escape(pipelineId)).replaceAll("\\{" + "versionId" + "\\}",apiInvoker.escape(versionId))

    val contentTypes = List("application/octet-stream", "application/json")
    val contentType = contentTypes(0)

    // query params
    val queryParams = new HashMap[String, String]
    val headerParams = new HashMap[String, String]
    val formParams = new HashMap[String, String]

    try {
      // Same as the model upload: the raw stream is sent as application/octet-stream, and this
      // method neither rewinds nor closes it.
      val response = apiInvoker.invokeApi(basePath, path, "PUT", queryParams.toMap, formParams.toMap, content, headerParams.toMap, contentType, "application/json")
      if(response != null){
        ()
      }
      else {
        None
      }
    } catch {
      // A 404 for either the pipeline or the version gives None.
      case ex: ApiException if(ex.code == 404) => None
      case ex: ApiException => throw ex
    }
  }
}
