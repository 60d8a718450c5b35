package com.ibm.analytics.ngp.util

import com.ibm.analytics.projectNotebookIntegration.ProjectContext
import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.{AfterClass, Before, Test}
import stubs.ConnectionsServer

import scala.collection.JavaConverters._

object ConnectionsTest {
  val warehouse = Map("database_type" -> "dashdb", "host" -> "db.local", "database" -> "SALES",
    "user" -> "ann", "password" -> "pw", "port" -> "50000")
  val store = Map("database_type" -> "s3", "region" -> "eu", "accesskey" -> "ak", "secretkey" -> "sk")
  val legacy = Map("database_type" -> "netezza", "host" -> "nz.local")

  lazy val server: ConnectionsServer = {
    val s = new ConnectionsServer(0, "p1" -> "project-token", "org1", "s3cret", Map("blue-token" -> "ann"),
      Map("warehouse" -> warehouse, "store" -> store, "legacy" -> legacy)).start()
    // Connections reads its settings once: point them at the stand-in first
    System.setProperty("services.host", s.base)
    System.setProperty("services.ngpsecret", "s3cret")
    // Drops cached config so that the system properties set above are read.
    ConfigFactory.invalidateCaches()
    Connections.setEnvironment("dev")
    s
  }

  @AfterClass def stop(): Unit = server.stop()
}

class ConnectionsTest {
  import ConnectionsTest._

  @Before def clear(): Unit = {
    server
    // The request parameters outlive a test, so each is reset to null first.
    Seq[String => Unit](NotebookRequestParams.setProjectGuid, NotebookRequestParams.setProjectToken,
      NotebookRequestParams.setBlueIdToken, NotebookRequestParams.setBlueMixIdToken, NotebookRequestParams.setOrgId)
      .foreach(_(null))
  }

  /**
   * fail throws an AssertionError, which is not an Exception, so a lookup that resolves fails the
   * test instead of reaching the catch.
   */
  private def expect[E](error: Class[E], name: String): Unit =
    try { Connections.getConnectionDetails(name); fail(s"$name resolved") }
    catch { case e: Exception => assertEquals(error, e.getClass) }

  @Test
  def projectConnectionsResolveToConnectorOptions(): Unit = {
    NotebookRequestParams.setProjectContext(new ProjectContext("p1", "project-token"))
    // Only host, database, user and password become dashdb connector options, with user renamed to
    // username. The port is not among them.
    assertEquals(Map("type:dashdb.connection.host" -> "db.local", "type:dashdb.connection.database" -> "SALES",
      "type:dashdb.connection.username" -> "ann", "type:dashdb.connection.password" -> "pw"),
      Connections.getConnectionParamsAsJavaMap("warehouse").asScala)
    expect(classOf[RequestProcessException], "nothing")
    // An unknown name and an unsupported database type fail with different exceptions, and a wrong
    // project token fails authorization.
    expect(classOf[IllegalArgumentException], "legacy")
    NotebookRequestParams.setProjectToken("stolen")
    expect(classOf[AuthorizationException], "warehouse")
  }

  @Test
  def blueIdTokensAreExchangedBeforeTheLookup(): Unit = {
    // No token, and then a blue id token without an org, are both refused. Once the org is set,
    // the token is exchanged and the store resolves to amazons3 keys.
    expect(classOf[AuthorizationException], "store")
    NotebookRequestParams.setBlueIdToken("blue-token")
    expect(classOf[AuthorizationException], "store")
    NotebookRequestParams.setOrgId("org1")
    assertEquals(Map("type:amazons3.connection.region" -> "eu", "type:amazons3.connection.accesskey" -> "ak",
      "type:amazons3.connection.secretkey" -> "sk"), Connections.getConnectionDetails("store"))
    assertNotNull(NotebookRequestParams.getBlueMixIdToken)
    expect(classOf[RequestProcessException], "nothing")
    NotebookRequestParams.setBlueIdToken("other-token")
    // With a different token and the exchanged one cleared, the lookup is refused again.
    NotebookRequestParams.setBlueMixIdToken(null)
    expect(classOf[AuthorizationException], "store")
  }

  @Test
  def scheduledNotebooksSignWithTheSharedSecret(): Unit = {
    NotebookRequestParams.setBlueIdToken("ann.ibm.com:org1")
    assertEquals("db.local", Connections.getConnectionDetails("warehouse")("type:dashdb.connection.host"))
    assertEquals("org1", NotebookRequestParams.getOrgId)
  }
}
