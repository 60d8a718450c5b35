package com.ibm.analytics.oms.impl.auth

import scala.collection.JavaConverters._

import com.ibm.analytics.oms._
import com.ibm.analytics.oms.client.{OmClientFactoryFactory, SessionOptions}
import com.ibm.analytics.oms.exception.{OMException, TypeAlreadyExistsException}
import com.ibm.analytics.oms.instance.OMInstance
import com.ibm.analytics.oms.model.{OMClassType, OMPackage}
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import stubs.SelfSignedKeystore
import stubs.atlas.AtlasStandIn
import stubs.uaa.UaaStandIn

/** Creating a metadata client with authentication on, against the UAA and Atlas stand-ins. */
class UaaAuthenticationTest {
  import UaaAuthenticationTest._

  /**
   * A null default leaves the token or batch secret unset on the session options.
   */
  private def newClient(token: String = null, batchSecret: String = null): IMetadataClient = {
    val options = new SessionOptions
    options.setAccessToken(token)
    options.setBatchSecret(batchSecret)
    OmClientFactoryFactory.createFactory().createClient(options)
  }

  /** The user a client works as: the creator it records on a new instance. */
  private def userOf(client: IMetadataClient): String = {
    val pkg = new OMPackage("http://example.org/auth", "auth")
    val note = new OMClassType(pkg, "Note")
    val req = new RegisterTypesRequest
    req.addTypeToRegister(note)
    // A later call that registers the same type gets TypeAlreadyExistsException; it is ignored, so
    // every call to userOf can register first.
    try client.registerTypes(req) catch { case _: TypeAlreadyExistsException => }
    val i = new OMInstance
    i.setType(note)
    i.set("name", "n")
    // The single id returned for the one created instance.
    val id = client.createInstances(new CreateInstancesRequest(i)).getIdList.asScala.head
    client.getInstance(new GetInstanceByIdRequest(id)).getInstance.get("createdByUser").asInstanceOf[String]
  }

  @Test def aGoodTokenNamesTheUserFromTheProfile(): Unit =
    assertEquals("alice", userOf(newClient(token = "tok-alice")))

  @Test def aRefusedTokenFailsClientCreation(): Unit = {
    // Three refused cases: an unknown token, no credentials at all, and an unknown token with a
    // batch secret that differs from the configured "batch-secret".
    for ((token, secret) <- Seq(("forged", null), (null, null), ("forged", "wrong-secret"))) {
      try {
        newClient(token, secret)
        fail(s"a client was created with token $token and batch secret $secret")
      } catch { case _: OMException => }
    }
  }

  @Test def theBatchSecretSkipsSignIn(): Unit =
    // With the configured batch secret and no token, the client works as the default system user.
    assertEquals(SessionOptions.DEFAULT_SYSTEM_USER_NAME, userOf(newClient(batchSecret = "batch-secret")))
}

object UaaAuthenticationTest {
  /**
   * Every key that startStandIns sets, kept so that stopStandIns can clear them all.
   */
  private val settings = Seq("oms.atlas.url", "oms.atlas.maxRetries", "oms.atlas.retryInterval",
    "oms.client.authenticationDisabled", "oms.auth.endpoint.userinfo", "worker.deploymentService.secret",
    "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword")
  private val atlas = new AtlasStandIn
  /**
   * Assigned in startStandIns, because it needs the token-to-user map.
   */
  private var uaa: UaaStandIn = _

  @BeforeClass def startStandIns(): Unit = {
    // the UAA stand-in's key and certificate, which the client is told to trust
    val keystore = SelfSignedKeystore.create("uaa")
    uaa = new UaaStandIn(Map("tok-alice" -> "alice").asJava)
    // Port 0 lets the system pick a free port, which is read back with getPort.
    uaa.start(0, keystore, "changeit")
    atlas.start(0)
    // Retries are kept short, authentication is turned on, and the client is told to trust the UAA
    // keystore for its userinfo call.
    Seq("oms.atlas.url" -> s"atlas:http://127.0.0.1:${atlas.getPort}", "oms.atlas.maxRetries" -> "1",
      "oms.atlas.retryInterval" -> "10", "oms.client.authenticationDisabled" -> "false",
      "oms.auth.endpoint.userinfo" -> s"https://127.0.0.1:${uaa.getPort}/userinfo",
      "worker.deploymentService.secret" -> "batch-secret",
      "javax.net.ssl.trustStore" -> keystore, "javax.net.ssl.trustStorePassword" -> "changeit")
      .foreach { case (k, v) => System.setProperty(k, v) }
  }

  @AfterClass def stopStandIns(): Unit = {
    uaa.stop()
    atlas.stop()
    settings.foreach(System.clearProperty)
  }
}
