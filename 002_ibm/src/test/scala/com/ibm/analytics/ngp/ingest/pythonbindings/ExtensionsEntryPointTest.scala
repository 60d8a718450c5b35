/*
 * Starts the py4j gateway of ExtensionsEntryPoint on a free port and talks to it over a raw socket
 * in py4j's text protocol, as a Python client would. It calls the entry point's methods, builds
 * Java maps and lists, runs a query and a reveal, and reads a connector option key. Each command
 * is a series of lines ended by e, and each answer is a single line.
 */
package com.ibm.analytics.ngp.ingest.pythonbindings

import java.io.{BufferedReader, InputStreamReader, OutputStreamWriter, PrintWriter}
import java.net.{ServerSocket, Socket}
import java.nio.charset.StandardCharsets.UTF_8

import com.ibm.analytics.ngp.ingest.IngestJobsTest
import org.junit.Assert._
import org.junit.Test
import py4j.{Protocol, StringUtil}

/** A Python caller's side of the py4j gateway, spoken over py4j's wire protocol */
class ExtensionsEntryPointTest {

  @Test
  def pythonCallsReachTheIngestCalls(): Unit = {
    // Touching the shared context first makes a Spark session exist before the gateway needs one.
    IngestJobsTest.sqlContext
    // Binding port 0 and closing it yields a free port; py4j.port tells main where to listen and
    // is cleared right after.
    val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
    System.setProperty("py4j.port", port.toString)
    try ExtensionsEntryPoint.main(Array()) finally System.clearProperty("py4j.port")
    val socket = new Socket("127.0.0.1", port)
    val in = new BufferedReader(new InputStreamReader(socket.getInputStream, UTF_8))
    val out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream, UTF_8), true)
    // sends one command and gives the answer's value: a string, or an object id
    def send(command: String*): String = {
      out.print(command.mkString("", "\n", "\ne\n")); out.flush()
      val answer = in.readLine()
      // a failed call answers with a reference to the exception
      if (answer.startsWith("!xr")) fail(send("c", answer.substring(3), "toString"))
      assertTrue(answer, answer.startsWith("!y"))
      // An answer starts with !y and a type letter: string values are unescaped, and other answers
      // such as references are returned as their id.
      if (answer(2) == Protocol.STRING_TYPE) Protocol.getString(answer.substring(2)) else answer.substring(3)
    }
    def call(target: String, method: String, args: String*) = send("c" +: target +: method +: args: _*)
    // A string argument is s followed by the escaped text; object references are passed as r plus
    // their id.
    def str(s: String) = "s" + StringUtil.escape(s)

    try {
      val utils = call(Protocol.ENTRY_POINT_OBJECT_ID, "getTransformers")
      assertTrue(call(utils, "guide", str("profile")).contains("ExtensionUtils.profile(df)"))
      assertEquals("histogram", call(call(utils, "getRenderType", str("RenderType.HISTOGRAM")), "toString"))

      // what py4j's MapConverter and ListConverter send for {"columns": ["int"], "mode": "all", "brackets": ["[[", "]]"]}
      def list(items: String*) = { val l = send("i", "java.util.ArrayList"); items.foreach(i => call(l, "add", str(i))); l }
      val options = send("i", "java.util.HashMap")
      call(options, "put", str("columns"), "r" + list("int"))
      call(options, "put", str("mode"), str("all"))
      call(options, "put", str("brackets"), "r" + list("[[", "]]"))
      // z: calls a static method by class name; active gives the running SparkSession.
      val session = call("z:org.apache.spark.sql.SparkSession", "active")
      val df = call(session, "sql", str("SELECT * FROM VALUES ('1', 'a'), ('x', 'b'), ('300', 'c') AS t(int, str)"))
      // toScalaMap turns the Java HashMap into the Scala map that options takes.
      val enrich = call(call(utils, "enrichType", "r" + df), "options", "r" + call(utils, "toScalaMap", "r" + options))
      val json = call(utils, "output", "r" + call(enrich, "revealNA"))
      assertTrue(json, json.contains("[\"[[x]]\",\"b\"]"))
      // the option keys of the connectors
      assertEquals("type:postgresql.connection.host",
        call(call("z:com.ibm.analytics.ngp.ingest.pythonbindings.IngestConnectors", "getPostgreSQL"), "HOST"))
    } finally {
      // s followed by e is the shutdown command, ending the gateway before the socket closes.
      out.print("s\ne\n"); out.flush()
      socket.close()
    }
  }
}
