package com.ibm.analytics.oms.impl.ranger.plugin

import java.lang.reflect.{InvocationHandler, InvocationTargetException, Method, Proxy}

import scala.collection.JavaConverters._

import com.ibm.analytics.oms.{IMetadataClient, RegisterTypesRequest}
import com.ibm.analytics.oms.client.{OmAuthorizationUtil, OmClientFactoryFactory, SessionOptions}
import com.ibm.analytics.oms.exception.OMException
import org.apache.ranger.plugin.model.RangerPolicy
import org.apache.ranger.plugin.model.RangerPolicy.RangerPolicyResource
import org.apache.ranger.plugin.util.ServicePolicies
import org.junit.Assert._
import org.junit.Test
import stubs.atlas.AtlasStandIn

/** Pushing the access levels of Ranger policies into the metadata store over the Atlas stand-in. */
class AccessManagerTest {

  @Test def aLevelTheStoreRefusesLeavesTheOthersCreated(): Unit = {
    val atlas = new AtlasStandIn
    atlas.start(0)
    val settings = Seq("oms.atlas.url" -> s"atlas:http://127.0.0.1:${atlas.getPort}", "oms.atlas.maxRetries" -> "1",
      "oms.atlas.retryInterval" -> "10")
    settings.foreach { case (k, v) => System.setProperty(k, v) }
    try {
      val client = OmClientFactoryFactory.createFactory().createClient(new SessionOptions)
      // the store refuses to register the level "refused"
      val refusing = Proxy.newProxyInstance(getClass.getClassLoader, Array[Class[_]](classOf[IMetadataClient]),
        new InvocationHandler {
          // A RegisterTypesRequest that carries a trait named "refused" throws. Any other call
          // goes to the real client, and InvocationTargetException is unwrapped so the caller sees
          // the client's own exception.
          override def invoke(proxy: Any, method: Method, args: Array[AnyRef]): AnyRef = args match {
            case Array(r: RegisterTypesRequest) if r.getTraitsToRegister.asScala.exists(_.getName == "refused") =>
              throw new OMException("refused")
            case _ => try method.invoke(client, args: _*) catch { case e: InvocationTargetException => throw e.getCause }
          }
        }).asInstanceOf[IMetadataClient]
      // "refused" comes first, so every other level is handled after the failure.
      val levels = Seq("refused", "a", "b", "c", "d")
      val policies = new ServicePolicies
      policies.setPolicies(levels.map { level =>
        val policy = new RangerPolicy
        policy.setResources(Map(RangerOmsConstants.ACCESSLEVEL_RESOURCE_NAME -> new RangerPolicyResource(level),
          RangerOmsConstants.PARENTS_LEVELS_RESOURCE_NAME -> new RangerPolicyResource).asJava)
        policy
      }.asJava)

      new AccessManager(refusing).updateLevelsFromPolicies(policies)
      // levels.tail skips "refused"; each of "a" to "d" must exist under its own name.
      for (level <- levels.tail) assertEquals(level, OmAuthorizationUtil.getAccessLevel(client, level).getName)
    } finally {
      atlas.stop()
      // Cleared even when the test fails, so later tests do not see these settings.
      settings.foreach { case (k, _) => System.clearProperty(k) }
    }
  }
}
