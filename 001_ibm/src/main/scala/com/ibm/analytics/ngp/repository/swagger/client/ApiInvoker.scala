package com.ibm.analytics.ngp.repository.swagger.client

import java.io.InputStream
import java.net.URLEncoder

import com.fasterxml.jackson.databind.{DeserializationFeature, ObjectMapper}
import com.fasterxml.jackson.datatype.joda.JodaModule
import com.fasterxml.jackson.module.scala.DefaultScalaModule
import com.sun.jersey.api.client.{Client, ClientResponse, WebResource}

import scala.collection.mutable

/**
 * A status outside 2xx; message is the response body, so a 409 carries the existing artifact.
 */
case class ApiException(code: Int, message: String) extends Exception(message)

/**
 * The HTTP layer of the repository api: sends a call through a Jersey client and returns the
 * response body as text, or the href of the resource that a call created.
 */
class ApiInvoker {

  /**
   * Sent with every call unless the call's own headers name the same key.
   */
  val defaultHeaders: mutable.HashMap[String, String] = mutable.HashMap()

  private val clients = mutable.HashMap[String, Client]()

  def escape(value: String): String = URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20")

  def getClient(host: String): Client = clients.synchronized(clients.getOrElseUpdate(host, Client.create()))

  def invokeApi(host: String,
                path: String,
                method: String,
                queryParams: Map[String, String],
                formParams: Map[String, String],
                body: AnyRef,
                headerParams: Map[String, String],
                contentType: String,
                accept: String = "application/json"): String = {
    val querystring = queryParams.filter(_._2 != null).map(k => escape(k._1) + "=" + escape(k._2)).mkString("?", "&", "")
    val builder: WebResource#Builder = getClient(host).resource(host + path + querystring).accept(accept)
    headerParams.foreach(p => builder.header(p._1, p._2))
    defaultHeaders.foreach(p => if (!headerParams.contains(p._1) && p._2 != null) builder.header(p._1, p._2))

    // a stream goes as it is, any other body as JSON
    val entity: AnyRef = body match {
      case null => null
      case stream: InputStream => stream
      case other => ApiInvoker.mapper.writeValueAsString(other)
    }
    if (entity != null) builder.`type`(contentType)
    val response = method match {
      case "GET" => builder.get(classOf[ClientResponse])
      case "DELETE" => builder.delete(classOf[ClientResponse])
      case "POST" => builder.post(classOf[ClientResponse], entity)
      case "PUT" => builder.put(classOf[ClientResponse], entity)
      case _ => builder.method(method, classOf[ClientResponse], entity)
    }
    val code = response.getStatus
    val text = if (code != 204 && response.hasEntity) response.getEntity(classOf[String]) else null
    if (code < 200 || code > 299) throw ApiException(code, Option(text).getOrElse("no data"))
    if (code == 201 && response.getLocation != null) response.getLocation.toString else text
  }
}

object ApiInvoker extends ApiInvoker {

  private[client] val mapper = new ObjectMapper()
    .registerModule(DefaultScalaModule)
    .registerModule(new JodaModule)
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

  /**
   * Reads json as one cls; the callers all pass an empty containerType.
   */
  def deserialize(json: String, containerType: String, cls: Class[_]): Any = mapper.readValue(json, cls)
}
