package com.ibm.analytics.oms

import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import java.util.Arrays
import javax.tools.ToolProvider

import scala.collection.JavaConverters._

import com.ibm.analytics.oms.annotations.processor.OpenMetadataAnnotationProcessor
import com.ibm.analytics.oms.client.{OmClientFactoryFactory, SessionOptions}
import com.ibm.analytics.oms.exception._
import com.ibm.analytics.oms.instance.{IOMInstance, OMInstance, OMInstanceId, OMModeledInstance}
import com.ibm.analytics.oms.model._
import org.junit.Assert._
import org.junit.{After, Test}
import stubs.atlas.AtlasStandIn

/** The metadata client from the factory (oms.properties), against the Atlas stand-in. */
class PojoMetadataClientTest {
  private val atlas = new AtlasStandIn
  atlas.start(0)
  System.setProperty("oms.atlas.url", s"atlas:http://127.0.0.1:${atlas.getPort}")
  // One retry with an interval of "10" keeps failsWhenAtlasCannotBeReached short; that test checks
  // at least 10 ms pass before the failure.
  System.setProperty("oms.atlas.maxRetries", "1")
  System.setProperty("oms.atlas.retryInterval", "10")

  @After def stop(): Unit = {
    atlas.stop()
    Seq("oms.atlas.url", "oms.atlas.maxRetries", "oms.atlas.retryInterval").foreach(System.clearProperty)
  }

  private def newClient(): IMetadataClient = OmClientFactoryFactory.createFactory().createClient(new SessionOptions)

  /**
   * Type ids are built from this package's URI and name, and search names types as
   * "<package>_<Type>", for example "garden_Plant".
   */
  private val pkg = new OMPackage("http://example.org/shop", "shop")
  private val table = new OMClassType(pkg, "Table")
  // As a DataSet, Table inherits "name" and "description", which View's attribute list shows, and
  // can take part in lineage.
  table.addAdditionalSuperType(OMBuiltInType.DataSet)
  private val rows = new OMAttribute(table, "rows")
  rows.setDataType(OMPrimitiveType.INTEGER)
  private val view = new OMClassType(pkg, "View")
  view.setSuperType(table)
  private val column = new OMClassType(pkg, "Column")
  private val columnName = new OMAttribute(column, "name")
  columnName.setDataType(OMPrimitiveType.STRING)
  // A unique name is what makes refusesADuplicateInstance's second column with name "id" fail.
  columnName.setUnique(true)
  private val ofTable = new OMReference(column, "table")
  ofTable.setType(table)
  // Upper bound 1 makes the column's table reference single-valued; Table's columns reference
  // below is many-valued.
  ofTable.setUpperBound(1)
  private val columns = new OMReference(table, "columns")
  columns.setType(column)
  columns.setUpperBound(OMReference.MULTIPLICITY_MANY)
  private val load = new OMClassType(pkg, "Load")
  // As a Process, Load can take the "inputs" and "outputs" references that followsLineage sets,
  // though it declares neither itself.
  load.addAdditionalSuperType(OMBuiltInType.Process)
  private val sensitive = new OMTraitType(pkg, "Sensitive")

  private def register(client: IMetadataClient): Unit = {
    val req = new RegisterTypesRequest
    req.addTypesToRegister(Arrays.asList(table, view, column, load))
    req.addTraitToRegister(sensitive)
    client.registerTypes(req)
  }

  /**
   * Values are set in the order given; nothing here checks them against the type's attributes.
   */
  private def instance(tpe: OMClassType, values: (String, Any)*): IOMInstance = {
    val i = new OMInstance
    i.setType(tpe)
    for ((k, v) <- values) i.set(k, v)
    i
  }

  /**
   * Ids come back in request order, which createsReadsUpdatesAndDeletesInstances asserts.
   */
  private def create(client: IMetadataClient, instances: IOMInstance*): Seq[OMInstanceId] =
    client.createInstances(new CreateInstancesRequest(instances: _*)).getIdList.asScala

  private def get(client: IMetadataClient, id: OMInstanceId): IOMInstance =
    client.getInstance(new GetInstanceByIdRequest(id)).getInstance

  private def typeId(name: String) = new OMTypeId(pkg.getUri, pkg.getName, name)

  @Test def registersListsAndGetsTypes(): Unit = {
    val client = newClient()
    register(client)
    val listed = client.listTypes(new ListTypesRequest(pkg)).getTypeIds.asScala.map(_.getTypeName).toSet
    assertEquals(Set("Table", "View", "Column", "Load", "Sensitive"), listed)

    val got = client.getType(new GetTypeRequest(null, typeId("View"))).getTypeAsOMClassType
    assertEquals("Table", got.getSuperType.getName)
    // getAllAttributes includes inherited attributes; the system attributes every object carries
    // are subtracted first.
    assertEquals(Set("rows", "name", "description"), got.getAllAttributes.asScala.map(_.getName).toSet -- OMObjectAttributes)
    val ref = client.getType(new GetTypeRequest(null, typeId("Column"))).getTypeAsOMClassType.getReference("table")
    assertEquals("Table", ref.getType.getName)
    assertEquals("Sensitive", client.getType(new GetTypeRequest(null, typeId("Sensitive"))).getTypeAsOMTrait.getName)

    try {
      client.getType(new GetTypeRequest(null, typeId("Nothing")))
      fail("an unknown type was found")
    } catch { case _: TypeNotFoundException => }
    try {
      register(client)
      fail("a type was registered twice")
    } catch { case _: TypeAlreadyExistsException => }
  }

  /**
   * A class-body val, so it is set when the test object is built, before any test method uses it.
   */
  private val OMObjectAttributes = Set("createdByUser", "modifiedByUser", "creationTimestamp",
    "modificationTimestamp", "optimisticLockId", "containerId")

  @Test def createsReadsUpdatesAndDeletesInstances(): Unit = {
    val client = newClient()
    register(client)
    val orders = instance(table, "name" -> "orders", "rows" -> 10)
    val items = instance(table, "name" -> "items", "rows" -> 20)
    val ids = create(client, orders, items)
    // The returned ids equal the ids the instances themselves report, in request order.
    assertEquals(Seq(orders.getInstanceId, items.getInstanceId), ids)

    val id = instance(column, "name" -> "order_id")
    id.addReferredInstance("table", ids.head)
    val colId = create(client, id).head
    val tableWithColumns = instance(table, "name" -> "lines")
    tableWithColumns.addReferredInstance("columns", colId)
    val linesId = create(client, tableWithColumns).head

    assertEquals(ids.head.getId, get(client, colId).getReferredInstance("table").getId)
    val lines = get(client, linesId)
    // A referred instance comes back as a value whose attributes can be read, here the column's
    // name.
    val proxy = lines.getReferredInstanceValues("columns").asScala.head
    assertEquals("order_id", proxy.get("name"))

    // One call updates a single attribute by id; the next steps update a whole instance read back
    // from the server.
    client.updateInstance(new UpdateInstanceAttributeRequest(ids.head, "rows", 11))
    assertEquals(11, get(client, ids.head).get("rows"))
    val read = get(client, ids(1))
    read.set("rows", 21)
    client.updateInstances(new UpdateInstancesRequest(read))
    assertEquals(21, get(client, ids(1)).get("rows"))
    // the update moves the lock id on from the one it was read with
    assertEquals(1, get(client, ids(1)).getOptimisticLockId.intValue)

    // Instances are listed by package name and type name, and all three tables come back.
    val tables = client.getInstances(new GetInstancesByTypeRequest("shop", "Table")).getIdList.asScala.map(_.getId)
    assertEquals(Set(ids.head.getId, ids(1).getId, linesId.getId), tables.toSet)

    val deleted = client.deleteInstances(new DeleteInstancesRequest(Arrays.asList(ids.head)))
    assertEquals(ids.head.getId, deleted.getDeletedInstanceIds.get(0).getId)
    try {
      get(client, ids.head)
      fail("a deleted instance was found")
    } catch { case _: EntityNotFoundException => }
  }

  /**
   * A single-valued reference whose reverse is many-valued; both bounds must survive registering
   * and reading the type back.
   */
  @Test def readsASingleValuedReferenceWithItsReverse(): Unit = {
    val garden = new OMPackage("http://example.org/garden", "garden")
    val (plant, bed) = (new OMClassType(garden, "Plant"), new OMClassType(garden, "Bed"))
    val plantsBed = new OMReference(plant, "bed")
    plantsBed.setType(bed)
    plantsBed.setUpperBound(1)
    val bedsPlants = new OMReference(bed, "plants")
    bedsPlants.setType(plant)
    bedsPlants.setUpperBound(OMReference.MULTIPLICITY_MANY)
    plantsBed.setReverseReference(bedsPlants)
    val client = newClient()
    val req = new RegisterTypesRequest
    req.addTypesToRegister(Arrays.asList(plant, bed))
    client.registerTypes(req)
    val bedId = create(client, instance(bed)).head
    val rose = instance(plant)
    rose.addReferredInstance("bed", bedId)
    val roseId = create(client, rose).head

    val read = client.getType(new GetTypeRequest(null, new OMTypeId(garden.getUri, "garden", "Plant"))).getTypeAsOMClassType
    assertEquals(1, read.getReference("bed").getUpperBound)
    assertEquals(OMReference.MULTIPLICITY_MANY, read.getReference("bed").getReverseReference.getUpperBound)
    assertEquals(bedId.getId, get(client, roseId).getReferredInstance("bed").getId)
    // The search uses the package-prefixed type name and returns the plant with its bed reference
    // set.
    val found = client.search(new SearchRequest("garden_Plant")).getInstances.asScala
    assertEquals(Seq(bedId.getId), found.map(_.getReferredInstance("bed").getId))
  }

  /** Compiles an @OmsClass interface with the annotation processor, as a user of the model does. */
  @Test def readsAnInstanceBackAsItsGeneratedClass(): Unit = {
    val out = Files.createTempDirectory("oms-classes")
    val source = Files.write(out.resolve("Herb.java"), ("package herbs; import com.ibm.analytics.oms.annotations.*;" +
      " @OmsClass public interface Herb extends com.ibm.analytics.oms.instance.IOMInstance {" +
      " @OmsAttributeGetter String getName(); @OmsAttributeSetter void setName(String v);" +
      " @OmsReferenceGetter Herb getCompanion(); @OmsReferenceSetter void setCompanion(Herb h); }").getBytes)
    // The compiler's classpath is the jar or folder holding IOMInstance, where the annotations and
    // processor are found; exit code 0 means the compile succeeded.
    val classPath = new File(classOf[IOMInstance].getProtectionDomain.getCodeSource.getLocation.toURI).getPath
    assertEquals(0, ToolProvider.getSystemJavaCompiler.run(null, null, null, "-cp", classPath, "-d", out.toString,
      "-processor", classOf[OpenMetadataAnnotationProcessor].getName, source.toString))
    // A child of the test's loader, so the generated classes can see the model's interfaces.
    val loader = new URLClassLoader(Array(out.toUri.toURL), getClass.getClassLoader)
    val herb = OMModeledInstance.getOmsClassType(loader.loadClass("herbs.Herb").asSubclass(classOf[IOMInstance]))
    val client = newClient()
    val req = new RegisterTypesRequest
    req.addTypeToRegister(herb)
    client.registerTypes(req)
    val basil = create(client, instance(herb, "name" -> "basil")).head
    val tomato = instance(herb, "name" -> "tomato")
    tomato.addReferredInstance("companion", basil)
    val id = create(client, tomato).head
    val previous = Thread.currentThread.getContextClassLoader
    // The context loader lets the client find herbs.impl.HerbImpl when reading; the finally
    // restores the previous loader.
    Thread.currentThread.setContextClassLoader(loader)
    try {
      val read = get(client, id)
      assertEquals("herbs.impl.HerbImpl", read.getClass.getName)
      // the instance it refers to is read when it is first used
      assertEquals(Seq("herbs.impl.HerbImpl", "basil"), Seq(read.getReferredInstanceValue("companion").getClass.getName,
        read.getReferredInstanceValue("companion").get("name")))
    } finally Thread.currentThread.setContextClassLoader(previous)
  }

  @Test def refusesADuplicateInstance(): Unit = {
    val client = newClient()
    register(client)
    create(client, instance(column, "name" -> "id"))
    try {
      // Same unique name as the column above, so the server refuses it.
      create(client, instance(column, "name" -> "id"))
      fail("a duplicate was created")
    } catch { case _: DuplicateEntityException => }
  }

  @Test def addsAndRemovesTraits(): Unit = {
    val client = newClient()
    register(client)
    val id = create(client, instance(table, "name" -> "customers")).head
    val add = new AddTraitRequest
    add.setObjectToUpdate(id)
    add.setTraitToAdd(sensitive.getTraitId)
    assertTrue(client.addTrait(add).isTraitAdded)
    assertTrue(get(client, id).hasTrait(sensitive.getTraitId))
    val remove = new RemoveTraitRequest
    remove.setObjectToUpdate(id)
    remove.setTraitToRemove(sensitive.getTraitId)
    assertTrue(client.removeTrait(remove).isTraitRemoved)
    assertFalse(get(client, id).hasTrait(sensitive.getTraitId))
  }

  @Test def followsLineage(): Unit = {
    val client = newClient()
    register(client)
    // The pattern needs exactly two ids back, else a MatchError.
    val Seq(raw, clean) = create(client, instance(table, "name" -> "raw"), instance(table, "name" -> "clean"))
    val job = instance(load, "name" -> "cleanup")
    job.addReferredInstance("inputs", raw)
    job.addReferredInstance("outputs", clean)
    val jobId = create(client, job).head

    // Edges are keyed by end vertex, giving clean ← job ← raw when input lineage is followed from
    // the data set named "clean".
    val edges = client.getLineage(new LineageRequest("clean", LineageRequest.TYPE.INPUT)).getEdges.asScala
      .map(e => e.getEndVertex.getId -> e.getStartVertices.asScala.map(_.getId).toSet).toMap
    assertEquals(Map(clean.getId -> Set(jobId.getId), jobId.getId -> Set(raw.getId)), edges)
    try {
      client.getLineage(new LineageRequest("missing", LineageRequest.TYPE.OUTPUT))
      fail("lineage of an unknown data set")
    } catch { case _: DataSetNotFoundException => }
  }

  @Test def failsWhenAtlasCannotBeReached(): Unit = {
    atlas.stop()
    val started = System.nanoTime
    try {
      newClient().listTypes(new ListTypesRequest(pkg))
      fail("no failure")
    } catch { case e: OMException => assertTrue(e.getMessage, e.getMessage.contains("Could not send GET request")) }
    assertTrue((System.nanoTime - started) / 1000000 >= 10)
  }
}
