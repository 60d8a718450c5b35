package com.ibm.analytics.oms.client

import java.util.Arrays
import javax.net.ssl.SSLException

import scala.collection.JavaConverters._

import com.ibm.analytics.oms._
import com.ibm.analytics.oms.client.exception.ServerSideException
import com.ibm.analytics.oms.client.impl.RestfulMetadataClient
import com.ibm.analytics.oms.exception._
import com.ibm.analytics.oms.instance.{IOMInstance, OMInstance, OMInstanceId}
import com.ibm.analytics.oms.model._
import org.junit.Assert._
import org.junit.{After, Test}
import stubs.atlas.AtlasStandIn
import stubs.SelfSignedKeystore
import stubs.oms.OmsRestStandIn
import stubs.uaa.UaaStandIn

/** The REST metadata client from the factory, against the OMS REST stand-in over the Atlas stand-in. */
class RestfulMetadataClientTest {
  private val atlas = new AtlasStandIn
  atlas.start(0)
  System.setProperty("oms.atlas.url", s"atlas:http://127.0.0.1:${atlas.getPort}")
  System.setProperty("oms.atlas.maxRetries", "1")
  private val oms = new OmsRestStandIn
  oms.start(0)
  // Makes the factory create the REST client, whose calls go to oms.client.url.
  System.setProperty("oms.client.factoryImpl", classOf[RestClientFactory].getName)
  System.setProperty("oms.client.url", s"http://127.0.0.1:${oms.getPort}/")

  @After def stop(): Unit = {
    oms.stop()
    atlas.stop()
    Seq("oms.atlas.url", "oms.atlas.maxRetries", "oms.client.factoryImpl", "oms.client.url").foreach(System.clearProperty)
  }

  private def newClient(): IMetadataClient = {
    val session = new SessionOptions
    session.setAccessToken("token")
    OmClientFactoryFactory.createFactory().createClient(session)
  }

  private val pkg = new OMPackage("http://example.org/shop", "shop")
  private val table = new OMClassType(pkg, "Table")
  // Table extends the built-in DataSet, and Load below extends the built-in Process.
  table.addAdditionalSuperType(OMBuiltInType.DataSet)
  private val rows = new OMAttribute(table, "rows")
  rows.setDataType(OMPrimitiveType.INTEGER)
  private val load = new OMClassType(pkg, "Load")
  load.addAdditionalSuperType(OMBuiltInType.Process)
  private val sensitive = new OMTraitType(pkg, "Sensitive")

  /**
   * Builds an unsaved instance of the type and sets each given attribute in order.
   */
  private def instance(tpe: OMClassType, values: (String, Any)*): IOMInstance = {
    val i = new OMInstance
    i.setType(tpe)
    for ((k, v) <- values) i.set(k, v)
    i
  }

  private def get(client: IMetadataClient, id: OMInstanceId): IOMInstance =
    client.getInstance(new GetInstanceByIdRequest(id)).getInstance

  @Test def managesTypesInstancesAndTraits(): Unit = {
    val client = newClient()
    assertTrue(client.isInstanceOf[RestfulMetadataClient])
    val register = new RegisterTypesRequest
    register.addTypesToRegister(Arrays.asList(table, load))
    register.addTraitToRegister(sensitive)
    client.registerTypes(register)
    assertEquals(Set("Table", "Load", "Sensitive"),
      client.listTypes(new ListTypesRequest(pkg)).getTypeIds.asScala.map(_.getTypeName).toSet)

    val orders = instance(table, "name" -> "orders", "rows" -> 10)
    val items = instance(table, "name" -> "items", "rows" -> 20)
    val ids = client.createInstances(new CreateInstancesRequest(orders, items)).getIdList.asScala
    // The returned ids equal those the instances already carry, in request order.
    assertEquals(Seq(orders.getInstanceId, items.getInstanceId), ids)
    val read = get(client, ids.head)
    assertEquals("orders", read.get("name"))
    assertEquals("Table", read.getType.getName)

    // Two update paths: one attribute changed by id, then the whole instance sent again with a new
    // value.
    client.updateInstance(new UpdateInstanceAttributeRequest(ids.head, "rows", 11))
    assertEquals(11, get(client, ids.head).get("rows"))
    read.set("rows", 12)
    client.updateInstances(new UpdateInstancesRequest(read))
    assertEquals(12, get(client, ids.head).get("rows"))

    val add = new AddTraitRequest
    add.setObjectToUpdate(ids.head)
    add.setTraitToAdd(sensitive.getTraitId)
    assertTrue(client.addTrait(add).isTraitAdded)
    assertTrue(get(client, ids.head).hasTrait(sensitive.getTraitId))
    val remove = new RemoveTraitRequest
    remove.setObjectToUpdate(ids.head)
    remove.setTraitToRemove(sensitive.getTraitId)
    assertTrue(client.removeTrait(remove).isTraitRemoved)
    assertFalse(get(client, ids.head).hasTrait(sensitive.getTraitId))

    val job = instance(load, "name" -> "cleanup")
    // The job reads orders and writes items.
    job.addReferredInstance("inputs", ids.head)
    job.addReferredInstance("outputs", ids(1))
    val jobId = client.createInstances(new CreateInstancesRequest(job)).getIdList.get(0)
    // Asks for the input lineage of "items" by name, and maps each edge from its end vertex id to
    // the ids of its start vertices.
    val edges = client.getLineage(new LineageRequest("items", LineageRequest.TYPE.INPUT)).getEdges.asScala
      .map(e => e.getEndVertex.getId -> e.getStartVertices.asScala.map(_.getId).toSet).toMap
    // The expected chain is that items comes from the job, and the job comes from orders.
    assertEquals(Map(ids(1).getId -> Set(jobId.getId), jobId.getId -> Set(ids.head.getId)), edges)

    // orders now has 12 rows and items has 20, so only orders matches rows < 15.
    val found = client.search(new SearchRequest("shop_Table where rows < 15")).getInstances.asScala
    assertEquals(Seq("orders"), found.map(_.get("name")))
    assertEquals(Seq("items"), client.searchDsl(new SearchRequest("shop_Table where name = \"items\"")).getInstances.asScala.map(_.get("name")))
    assertEquals(ids.map(_.getId).toSet,
      client.getInstances(new GetInstancesByTypeRequest("shop", "Table")).getIdList.asScala.map(_.getId).toSet)
    // Deletes both tables but not the job; both table ids must be reported as deleted.
    val deleted = client.deleteInstances(new DeleteInstancesRequest(Arrays.asList(ids: _*)))
    assertEquals(ids.map(_.getId).toSet, deleted.getDeletedInstanceIds.asScala.map(_.getId).toSet)
  }

  @Test def reportsServerSideFailuresAsTheirException(): Unit = {
    val client = newClient()
    try {
      client.getType(new GetTypeRequest(null, new OMTypeId(pkg.getUri, pkg.getName, "Nothing")))
      fail("an unknown type was found")
    } catch { case e: ServerSideException => assertTrue(e.isCausedBy(classOf[TypeNotFoundException])) }
    val missing = new OMInstanceId
    missing.setId("no-such-id")
    try {
      get(client, missing)
      fail("an unknown instance was found")
    } catch { case e: ServerSideException => assertTrue(e.isCausedBy(classOf[EntityNotFoundException])) }
  }

  @Test def refusesAServerWhoseCertificateIsNotTrusted(): Unit = {
    // an HTTPS server (the sign-in stand-in) with a self-signed certificate that no trust store holds
    val keystore = SelfSignedKeystore.create("oms")
    val https = new UaaStandIn(new java.util.HashMap[String, String])
    https.start(0, keystore, "changeit")
    // Replaces the client URL set in the constructor; @After clears it.
    System.setProperty("oms.client.url", s"https://127.0.0.1:${https.getPort}/")
    try {
      newClient().getType(new GetTypeRequest(null, new OMTypeId(pkg.getUri, pkg.getName, "Table")))
      fail("a server with an untrusted certificate was called")
    } catch {
      case e: OMException =>
        // Follows the cause chain until null and looks for an SSLException at any depth.
        assertTrue(Iterator.iterate[Throwable](e)(_.getCause).takeWhile(_ != null).exists(_.isInstanceOf[SSLException]))
    } finally https.stop()
  }
}
