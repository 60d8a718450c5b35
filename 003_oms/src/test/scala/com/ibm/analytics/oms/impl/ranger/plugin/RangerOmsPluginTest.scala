package com.ibm.analytics.oms.impl.ranger.plugin

import scala.collection.JavaConverters._

import com.ibm.analytics.oms.client.{OmAuthorizationUtil, OmClientFactoryFactory, SessionOptions}
import com.ibm.analytics.oms.exception.AuthorizationFailedException
import org.apache.ranger.authorization.hadoop.config.RangerConfiguration
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import stubs.atlas.AtlasStandIn
import stubs.ranger.RangerAdminStandIn

/** The Ranger plug-in of the metadata client, on policies from the Ranger admin stand-in. */
class RangerOmsPluginTest {
  import RangerOmsPluginTest._

  /**
   * The context is the access level the client is created in.
   */
  private def newClient(context: String) = {
    val options = new SessionOptions
    options.setContext(context)
    OmClientFactoryFactory.createFactory().createClient(options)
  }

  @Test def aClientIsCreatedOnlyInAContextItsUserIsGranted(): Unit = {
    // The client is created in sales but refused in hr. The initial policies list users alice and
    // oms for sales and only bob for hr.
    assertNotNull(newClient("sales"))
    try {
      newClient("hr")
      fail("a client was created in a context its user is not granted")
    } catch { case _: AuthorizationFailedException => }
  }

  @Test def pushedPoliciesDecideWhoMayAccessALevel(): Unit = {
    val checker = new RangerOmsAuthorizationChecker
    // The arguments are the level and then the user, as the pairs below show.
    assertTrue(checker.checkPermission("sales", "alice"))
    assertFalse(checker.checkPermission("sales", "bob"))
    assertTrue(checker.checkPermission("hr", "bob"))
    // a user with no level from a policy may use the level of the user's own name, and no other
    assertTrue(checker.checkPermission("carol", "carol"))
    assertFalse(checker.checkPermission("carol", "dave"))

    // The argument closes and reopens the JSON quotes, so the users array becomes ["alice", "bob",
    // "oms"]; this grants sales to bob.
    ranger.setPolicies("oms", serviceDef, policies("alice\", \"bob\", \"oms"))
    // One deadline is shared by both polling loops, since the plug-in sees the change only on a
    // later poll.
    val deadline = System.currentTimeMillis + 20000
    while (!checker.checkPermission("sales", "bob") && System.currentTimeMillis < deadline) Thread.sleep(100)
    assertTrue(checker.checkPermission("sales", "bob"))
    // the push reaches the metadata store too: the level of a policy's user is over its levels
    val client = newClient("sales")
    // A def, so each loop test fetches the level again.
    def bobOverSales = OmAuthorizationUtil.getAccessLevel(client, "sales").getSuperTypes.asScala.exists(_.getName == "bob")
    while (!bobOverSales && System.currentTimeMillis < deadline) Thread.sleep(100)
    assertTrue(bobOverSales)
    // hr is granted only to bob, so bob's level is the only level over it.
    assertEquals(Set("bob"), OmAuthorizationUtil.getAccessLevel(client, "hr").getSuperTypes.asScala.map(_.getName).toSet)
  }
}

object RangerOmsPluginTest {
  private val settings = Seq("oms.atlas.url", "oms.atlas.maxRetries", "oms.atlas.retryInterval",
    "oms.client.authorizationEnabled")
  private val atlas = new AtlasStandIn
  private val ranger = new RangerAdminStandIn

  /**
   * Service definition: a mandatory accesslevel resource with a child resource, parents, and one
   * access type, "access".
   */
  private val serviceDef =
    """{"id": 100, "name": "oms", "resources": [
      |  {"itemId": 1, "name": "accesslevel", "type": "string", "level": 10, "mandatory": true,
      |   "matcher": "org.apache.ranger.plugin.resourcematcher.RangerDefaultResourceMatcher"},
      |  {"itemId": 2, "name": "parents", "type": "string", "level": 20, "parent": "accesslevel",
      |   "matcher": "org.apache.ranger.plugin.resourcematcher.RangerDefaultResourceMatcher"}],
      | "accessTypes": [{"itemId": 1, "name": "access"}]}""".stripMargin

  /**
   * users is spliced between quotes, so several users are passed as one string with
   * quote-comma-quote separators.
   */
  private def policy(id: Int, level: String, users: String) =
    s"""{"id": $id, "service": "oms", "name": "$level", "isEnabled": true,
       | "resources": {"accesslevel": {"values": ["$level"]}, "parents": {"values": []}},
       | "policyItems": [{"accesses": [{"type": "access", "isAllowed": true}], "users": ["$users"]}]}""".stripMargin

  /**
   * Policy ids are 1 and 2; only the users of sales vary.
   */
  private def policies(salesUsers: String) = s"[${policy(1, "sales", salesUsers)}, ${policy(2, "hr", "bob")}]"

  @BeforeClass def startStandIns(): Unit = {
    atlas.start(0)
    // The policies are set before the server starts, so the first fetch already sees them.
    ranger.setPolicies("oms", serviceDef, policies("alice\", \"oms"))
    ranger.start(0)
    Seq("oms.atlas.url" -> s"atlas:http://127.0.0.1:${atlas.getPort}", "oms.atlas.maxRetries" -> "1",
      "oms.atlas.retryInterval" -> "10", "oms.client.authorizationEnabled" -> "true")
      .foreach { case (k, v) => System.setProperty(k, v) }
    // The plug-in reads its policy source and poll interval from RangerConfiguration, so these
    // must be set before any client exists.
    RangerConfiguration.getInstance().set("ranger.plugin.oms.policy.rest.url", s"http://127.0.0.1:${ranger.getPort}")
    RangerConfiguration.getInstance().set("ranger.plugin.oms.policy.pollIntervalMs", "200")
  }

  @AfterClass def stopStandIns(): Unit = {
    ranger.stop()
    atlas.stop()
    settings.foreach(System.clearProperty)
  }
}
