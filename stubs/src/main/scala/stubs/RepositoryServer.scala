/*
 * Serves the API from memory. The token handler checks Basic credentials against the users map and
 * records a random UUID in the shared token set; the artifacts handler requires that UUID as a
 * Bearer token, then splits the path and matches it while holding the store's lock. Posting an
 * entity whose name is already stored answers 409 with the existing one, and a model needs a
 * pipelineVersionHref naming a stored pipeline version, or it gets 400. Output is built on deep
 * copies of stored request bodies, so added hrefs never alter them. The reply method sets the
 * content type by body kind and a Location on 201, and turns exceptions into 400.
 */
package stubs

import java.net.{InetSocketAddress, URI}
import java.nio.charset.StandardCharsets.UTF_8
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.{Base64, UUID}

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.{HttpExchange, HttpServer}

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * Stand-in for the model repository service that 001's MLRepositoryClient talks to. It keeps
 * pipelines and models, their versions and the versions' content in memory, hands out bearer
 * tokens for the users it was started with, and answers `/v2/identity/token` and
 * `/v2/artifacts/{pipelines|models}[/id[/versions[/vid[/content]]]]` with hrefs pointing at
 * itself. Start: `RepositoryServer <port> <user>:<password>...` (port 0 takes a free one).
 */
class RepositoryServer(port: Int, users: Map[String, String]) {

  private class Version(val id: String, val created: String, val input: ObjectNode) {
    var content: Array[Byte] = _
  }
  private class Stored(val id: String, val created: String, val input: ObjectNode) {
    val versions = mutable.LinkedHashMap[String, Version]()
  }

  private val json = new ObjectMapper()
  private val server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
  private val tokens = mutable.Set[String]()
  private val store = Map("pipelines" -> mutable.LinkedHashMap[String, Stored](),
    "models" -> mutable.LinkedHashMap[String, Stored]())

  val base: String = s"http://127.0.0.1:${server.getAddress.getPort}"

  server.createContext("/v2/identity/token", (ex: HttpExchange) => reply(ex)(token(ex)))
  server.createContext("/v2/artifacts/", (ex: HttpExchange) => reply(ex) {
    if (!bearer(ex)) (401, "unauthorized")
    else store.synchronized(artifacts(ex, ex.getRequestURI.getPath.stripPrefix("/v2/artifacts/").split("/").toList))
  })

  def start(): RepositoryServer = { server.start(); this }

  def stop(): Unit = server.stop(0)

  private def token(ex: HttpExchange): (Int, Any) = {
    val basic = Option(ex.getRequestHeaders.getFirst("Authorization")).filter(_.startsWith("Basic "))
      .map(h => new String(Base64.getDecoder.decode(h.substring(6)), UTF_8).split(":", 2))
    basic match {
      case Some(Array(user, password)) if users.get(user).contains(password) =>
        val t = UUID.randomUUID().toString
        tokens.synchronized(tokens += t)
        (200, json.createObjectNode().put("token", t))
      case _ => (401, "bad credentials")
    }
  }

  private def bearer(ex: HttpExchange): Boolean =
    Option(ex.getRequestHeaders.getFirst("Authorization")).exists(h =>
      h.startsWith("Bearer ") && tokens.synchronized(tokens.contains(h.substring(7))))

  private def artifacts(ex: HttpExchange, parts: List[String]): (Int, Any) = {
    val method = ex.getRequestMethod
    def body = json.readTree(ex.getRequestBody).asInstanceOf[ObjectNode]
    def now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString
    parts match {
      case kind :: rest if store.contains(kind) =>
        val all = store(kind)
        rest match {
          case Nil if method == "GET" =>
            (200, list(all.values.map(output(kind, _))))
          case Nil if method == "POST" =>
            val input = body
            all.values.find(_.input.path("name") == input.path("name")) match {
              case Some(existing) => (409, output(kind, existing))
              case None if kind == "models" && pipelineVersion(input.path("pipelineVersionHref").asText).isEmpty =>
                (400, "no such pipeline version: " + input.path("pipelineVersionHref").asText)
              case None =>
                val a = new Stored(UUID.randomUUID().toString, now, input)
                all(a.id) = a
                (201, output(kind, a))
            }
          case id :: tail if all.contains(id) =>
            val a = all(id)
            (tail, method) match {
              case (Nil, "GET") => (200, output(kind, a))
              case (Nil, "DELETE") => all -= id; (204, null)
              case (List("versions"), "GET") => (200, list(a.versions.values.map(versionOutput(kind, a, _))))
              case (List("versions"), "POST") =>
                val v = new Version(UUID.randomUUID().toString, now, body)
                a.versions(v.id) = v
                (201, versionOutput(kind, a, v))
              case ("versions" :: vid :: more, _) if a.versions.contains(vid) =>
                val v = a.versions(vid)
                (more, method) match {
                  case (Nil, "GET") => (200, versionOutput(kind, a, v))
                  case (List("content"), "PUT") =>
                    v.content = ex.getRequestBody.readAllBytes()
                    (200, versionOutput(kind, a, v))
                  case (List("content"), "GET") if v.content != null => (200, v.content)
                  case _ => (404, "not found: " + ex.getRequestURI)
                }
              case _ => (404, "not found: " + ex.getRequestURI)
            }
          case _ => (404, "not found: " + ex.getRequestURI)
        }
      case _ => (404, "not found: " + ex.getRequestURI)
    }
  }

  /** The pipeline version that an href of this server names, if it is stored. */
  private def pipelineVersion(href: String): Option[(Stored, Version)] =
    URI.create(href).getPath.split("/").toList match {
      case List("", "v2", "artifacts", "pipelines", id, "versions", vid) =>
        store("pipelines").get(id).flatMap(p => p.versions.get(vid).map(v => (p, v)))
      case _ => None
    }

  private def href(kind: String, a: Stored) = s"$base/v2/artifacts/$kind/${a.id}"

  private def metadata(guid: String, href: String, created: String) =
    json.createObjectNode().put("guid", guid).put("href", href).put("createdAt", created).put("modifiedAt", created)

  private def output(kind: String, a: Stored): ObjectNode = {
    val entity = a.input.deepCopy()
    entity.put("versionsHref", href(kind, a) + "/versions")
    a.versions.values.lastOption.foreach { v =>
      val vHref = href(kind, a) + "/versions/" + v.id
      entity.putObject("latestVersion").put("guid", v.id).put("href", vHref).put("contentHref", vHref + "/content")
    }
    if (kind == "models") pipelineVersion(entity.path("pipelineVersionHref").asText).foreach { case (_, v) =>
      entity.putObject("pipelineVersion").put("guid", v.id).put("href", entity.path("pipelineVersionHref").asText)
    }
    val out = json.createObjectNode()
    out.set[ObjectNode]("metadata", metadata(a.id, href(kind, a), a.created))
    out.set[ObjectNode]("entity", entity)
    out
  }

  private def versionOutput(kind: String, a: Stored, v: Version): ObjectNode = {
    val vHref = href(kind, a) + "/versions/" + v.id
    val entity = v.input.deepCopy().put("contentHref", vHref + "/content")
    if (kind == "models") entity.putObject("model").put("guid", a.id).put("href", href(kind, a))
    val out = json.createObjectNode()
    out.set[ObjectNode]("metadata", metadata(v.id, vHref, v.created))
    out.set[ObjectNode]("entity", entity)
    out
  }

  private def list(resources: Iterable[ObjectNode]): ObjectNode = {
    val out = json.createObjectNode()
    out.putArray("resources").addAll(resources.toSeq.asJava)
    out
  }

  /** Sends what handle gives: bytes as a stream, a JSON tree as JSON, any other text as text. */
  private def reply(ex: HttpExchange)(handle: => (Int, Any)): Unit = {
    val (status, body) = try handle catch { case e: Exception => (400, String.valueOf(e.getMessage)) }
    val bytes = body match {
      case null => null
      case b: Array[Byte] => ex.getResponseHeaders.set("Content-Type", "application/octet-stream"); b
      case node: ObjectNode =>
        ex.getResponseHeaders.set("Content-Type", "application/json")
        if (status == 201) ex.getResponseHeaders.set("Location", node.path("metadata").path("href").asText)
        json.writeValueAsBytes(node)
      case text => ex.getResponseHeaders.set("Content-Type", "text/plain"); text.toString.getBytes(UTF_8)
    }
    ex.sendResponseHeaders(status, if (bytes == null) -1 else bytes.length)
    if (bytes != null) ex.getResponseBody.write(bytes)
    ex.close()
  }
}

object RepositoryServer {
  def main(args: Array[String]): Unit = {
    val users = args.drop(1).map(_.split(":", 2)).map(a => a(0) -> a(1)).toMap
    val server = new RepositoryServer(args.headOption.map(_.toInt).getOrElse(0), users).start()
    println(s"Model repository stand-in at ${server.base}")
  }
}
