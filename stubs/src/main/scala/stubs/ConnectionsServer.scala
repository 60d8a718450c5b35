package stubs

import java.net.{InetSocketAddress, URLDecoder}
import java.nio.charset.StandardCharsets.UTF_8
import java.util.{Base64, UUID}

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import spray.json._
import spray.json.DefaultJsonProtocol._

import scala.collection.mutable

/**
 * Stand-in for the projects, connections, accounts and identity services that 008's Connections
 * calls. It holds the connections it was given (name -> parameters) in one project and one
 * organization, answers the project's asset list for the project's token, and exchanges the
 * BlueID tokens of the users it knows (token -> user name) for access tokens; a scheduled
 * notebook signs with `NGP base64(<name>:<secret>)`. Paths are those of application.conf under
 * services.host. Start: `ConnectionsServer <port> <project>:<token> <org> <secret>
 * [blueid:<token>=<user>]... [<name>=<key>:<value>,...]...`.
 */
class ConnectionsServer(port: Int, project: (String, String), org: String, secret: String,
                        users: Map[String, String], connections: Map[String, Map[String, String]]) {

  private val server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
  private val accessTokens = mutable.Set[String]()

  val base: String = s"http://127.0.0.1:${server.getAddress.getPort}"

  server.createContext("/", (ex: HttpExchange) => {
    val auth = Option(ex.getRequestHeaders.getFirst("Authorization")).getOrElse("")
    val blueUser = users.get(auth.stripPrefix("bearer "))
    val query = Option(ex.getRequestURI.getRawQuery).getOrElse("").split("&").map(_.split("=", 2))
      .collect { case Array(k, v) => k -> URLDecoder.decode(v, UTF_8) }.toMap
    val (status, body) = ex.getRequestURI.getPath.split("/").toList match {
      case List("", "v2", "projects", id, "assets") =>
        if (id != project._1 || auth != project._2) (401, null)
        else (200, JsObject("assets" -> JsArray(connections.map { case (name, params) =>
          JsObject("name" -> JsString(name), "properties" -> JsObject("parameters" -> params.toJson))
        }.toVector)))
      case List("", "v2", "identity", "userinfo") =>
        blueUser.map(sub => (200, JsObject("sub" -> JsString(sub)))).getOrElse((401, null))
      case List("", "v2", "accounts") if blueUser.isDefined =>
        val found = query.get("q").contains("name:" + blueUser.get)
        (200, JsObject("total_results" -> JsNumber(if (found) 1 else 0), "resources" -> JsArray(
          if (found) Vector(JsObject("metadata" -> JsObject("iui" -> JsString("iui-" + blueUser.get)))) else Vector())))
      case List("", "v2", "accounts", iui, "token") if blueUser.exists("iui-" + _ == iui) && ex.getRequestMethod == "POST" =>
        val token = UUID.randomUUID().toString
        accessTokens.synchronized(accessTokens += token)
        (200, JsObject("access_token" -> JsString(token)))
      case List("", "v2", "connections") if signed(auth) =>
        val found = connections.get(query.getOrElse("q", "").stripPrefix("name:")).filter(_ => query.get("organization_guid").contains(org))
        (200, JsObject("total_results" -> JsNumber(found.size), "resources" -> JsArray(
          found.map(p => JsObject("entity" -> JsObject("parameters" -> p.toJson))).toVector)))
      // a call whose credentials fit none of the above
      case _ => (401, null)
    }
    val bytes = Option(body).map(_.compactPrint.getBytes(UTF_8)).getOrElse(Array[Byte]())
    ex.getResponseHeaders.set("Content-Type", "application/json")
    ex.sendResponseHeaders(status, if (bytes.isEmpty) -1 else bytes.length)
    ex.getResponseBody.write(bytes)
    ex.close()
  })

  /** An access token this server gave out, or a scheduled notebook's signature. */
  private def signed(auth: String): Boolean =
    if (auth.startsWith("bearer ")) accessTokens.synchronized(accessTokens.contains(auth.stripPrefix("bearer ")))
    else auth.startsWith("NGP ") && new String(Base64.getDecoder.decode(auth.stripPrefix("NGP ")), UTF_8).endsWith(":" + secret)

  def start(): ConnectionsServer = { server.start(); this }

  def stop(): Unit = server.stop(0)
}

object ConnectionsServer {
  def main(args: Array[String]): Unit = {
    val Array(id, token) = args(1).split(":", 2)
    val (blueIds, others) = args.drop(4).partition(_.startsWith("blueid:"))
    val users = blueIds.map(_.stripPrefix("blueid:").split("=", 2)).map(u => u(0) -> u(1))
    val connections = others.map(_.split("=", 2)).map(c => c(0) -> c(1).split(",").map(_.split(":", 2)).map(p => p(0) -> p(1)).toMap)
    val server = new ConnectionsServer(args(0).toInt, (id, token), args(2), args(3), users.toMap, connections.toMap).start()
    println(s"Connections stand-in at ${server.base}")
  }
}
