package com.ibm.analytics.oms

import java.util.Arrays

import scala.collection.JavaConverters._

import com.ibm.analytics.oms.client.{OmAuthorizationUtil, OmClientFactoryFactory, SessionOptions}
import com.ibm.analytics.oms.exception._
import com.ibm.analytics.oms.instance.{IOMInstance, OMInstance, OMInstanceId}
import com.ibm.analytics.oms.model._
import org.junit.Assert._
import org.junit.{After, Test}
import stubs.atlas.AtlasStandIn

/** Search (DSL and Gremlin) and access levels through the metadata client, against the Atlas stand-in. */
class SearchTest {
  private val atlas = new AtlasStandIn
  atlas.start(0)
  System.setProperty("oms.atlas.url", s"atlas:http://127.0.0.1:${atlas.getPort}")

  @After def stop(): Unit = {
    atlas.stop()
    Seq("oms.atlas.url", "oms.client.partitioningDisabled").foreach(System.clearProperty)
  }

  private def newClient(context: String = null): IMetadataClient = {
    val options = new SessionOptions
    // A null context is set when none is given; with partitioning on, that is refused.
    options.setContext(context)
    OmClientFactoryFactory.createFactory().createClient(options)
  }

  private def partitioned(): Unit = System.setProperty("oms.client.partitioningDisabled", "false")

  private val pkg = new OMPackage("http://example.org/store", "store")
  private val table = new OMClassType(pkg, "Table")
  table.addAdditionalSuperType(OMBuiltInType.DataSet)
  private val rows = new OMAttribute(table, "rows")
  rows.setDataType(OMPrimitiveType.INTEGER)
  private val loaded = new OMAttribute(table, "loaded")
  loaded.setDataType(OMPrimitiveType.DATE)
  private val column = new OMClassType(pkg, "Column")
  new OMAttribute(column, "name").setDataType(OMPrimitiveType.STRING)
  private val columns = new OMReference(table, "columns")
  columns.setType(column)
  columns.setUpperBound(OMReference.MULTIPLICITY_MANY)
  private val sensitive = new OMTraitType(pkg, "Sensitive")

  private def register(client: IMetadataClient): Unit = {
    val req = new RegisterTypesRequest
    req.addTypesToRegister(Arrays.asList(table, column))
    req.addTraitToRegister(sensitive)
    client.registerTypes(req)
  }

  private def create(client: IMetadataClient, tpe: OMClassType, values: (String, Any)*): OMInstanceId = {
    val i = new OMInstance
    i.setType(tpe)
    for ((k, v) <- values) i.set(k, v)
    client.createInstances(new CreateInstancesRequest(i)).getIdList.get(0)
  }

  private def names(found: java.util.List[IOMInstance]): Set[String] = found.asScala.map(_.get("name").toString).toSet

  private def search(client: IMetadataClient, query: String): OmSearchResponse = client.search(new SearchRequest(query))

  @Test def searchesWithDslAndGremlin(): Unit = {
    val client = newClient()
    register(client)
    // One day is 86,400,000 ms, so day 10 is 1970-01-11 and day 20 is 1970-01-21, on either side
    // of the day-15 bounds used below.
    val day = 24L * 3600 * 1000
    val id = create(client, column, "name" -> "id")
    // orders: rows 10, loaded day 10; items below: rows 25, loaded day 20, one column; users: rows
    // 30, no date.
    create(client, table, "name" -> "orders", "rows" -> 10, "loaded" -> new java.util.Date(10 * day))
    val itemsTable = new OMInstance
    itemsTable.setType(table)
    itemsTable.set("name", "items")
    itemsTable.set("rows", 25)
    itemsTable.set("loaded", new java.util.Date(20 * day))
    itemsTable.addReferredInstance("columns", id)
    val items = client.createInstances(new CreateInstancesRequest(itemsTable)).getIdList.get(0)
    create(client, table, "name" -> "users", "rows" -> 30)
    val mark = new AddTraitRequest
    mark.setObjectToUpdate(items)
    mark.setTraitToAdd(sensitive.getTraitId)
    client.addTrait(mark)

    // rows > 10 matches items (25) and users (30) but not orders (10).
    assertEquals(Set("items", "users"), names(search(client, "store_Table where rows > 10").getInstances))
    // Only items was given the Sensitive trait.
    val tagged = search(client, "store_Table isa store_Sensitive").getInstance
    assertEquals(items.getId, tagged.getInstanceId.getId)
    assertTrue(tagged.hasTrait(sensitive.getTraitId))
    // not (rows = 25) drops items, and "*s" then matches orders and users.
    assertEquals(Set("orders", "users"), names(search(client, "store_Table where not (rows = 25) and name like \"*s\"").getInstances))
    // ", columns" follows the reference from items to its columns, returning the Column named
    // "id".
    assertEquals(Set("id"), names(search(client, "store_Table where name = \"items\", columns").getInstances))
    // Only items was loaded on or after January 15; users has no date.
    assertEquals(Set("items"), names(search(client, "store_Table where loaded >= \"1970-01-15T00:00:00.000Z\"").getInstances))

    // A select returns elements that hold only values, under their aliases such as "n", with no
    // instance.
    val report = search(client, "store_Table where name = \"orders\" or name = \"users\" select name as n, rows").getElements.asScala
    assertTrue(report.forall(_.instance == null))
    assertEquals(Set(Map("n" -> "orders", "rows" -> 10), Map("n" -> "users", "rows" -> 30)), report.map(_.values.asScala.toMap).toSet)

    // Matches tables with rows under 20 (orders) or with the trait (items), sorted by timestamp in
    // reverse so the later-created items comes first.
    val newest = search(client, "g.V().and(_().has('__typeName', T.eq, 'store_Table'), _().or(_().has('store_Table.rows', T.lt, 20), " +
      s"_().has('__traitNames', com.thinkaurelius.titan.core.attribute.Text.CONTAINS, 'store_Sensitive'))).sort{'__timestamp'}_().reverse()._()[0..5].toList()")
    assertEquals(Seq("items", "orders"), newest.getInstances.asScala.map(_.get("name")))
    assertTrue(newest.getInstances.get(0).hasTrait(sensitive.getTraitId))
    assertEquals(new java.util.Date(20 * day), newest.getInstances.get(0).get("loaded"))
    // Gremlin compares loaded as raw milliseconds: day 10 is at most day 15, so only orders
    // matches.
    assertEquals(Seq("orders"), search(client, s"g.V.has('store_Table.loaded', T.lte, ${15 * day}).toList()").getInstances.asScala.map(_.get("name")))
    val columnNames = search(client, "g.V.has('__typeName', 'store_Column')[0]").getElements.asScala
    assertEquals(Seq("id"), columnNames.map(_.instance.get("name")))

    try {
      // searchDsl refuses Gremlin, while search accepts both query kinds.
      client.searchDsl(new SearchRequest("g.V.toList()"))
      fail("searchDsl ran a Gremlin query")
    } catch { case _: OMValidationException => }
    try {
      search(client, "store_Table where")
      fail("a query with a syntax error ran")
    } catch { case _: OMException => }
  }

  /**
   * Only an authorization failure counts as false; other errors propagate. writable sets rows to 1
   * when it is allowed.
   */
  private def readable(client: IMetadataClient, id: OMInstanceId): Boolean =
    try { client.getInstance(new GetInstanceByIdRequest(id)); true } catch { case _: AuthorizationFailedException => false }

  private def writable(client: IMetadataClient, id: OMInstanceId): Boolean =
    try { client.updateInstance(new UpdateInstanceAttributeRequest(id, "rows", 1)); true } catch { case _: AuthorizationFailedException => false }

  @Test def partitionsInstancesByContext(): Unit = {
    // Set before any client in this test is created.
    partitioned()
    val east = newClient("east")
    // east registers the types once; west uses them without registering.
    register(east)
    val west = newClient("west")
    val eastTable = create(east, table, "name" -> "sales", "rows" -> 0)
    val westTable = create(west, table, "name" -> "stock")

    assertEquals(Set("sales"), names(search(east, "store_Table").getInstances))
    // The filter is appended with "and", which holds over each "or" before it.
    assertEquals(Set("sales"), names(east.searchDsl(new SearchRequest("store_Table has rows or name = \"stock\"")).getInstances))
    // sales has rows = 0 but belongs to east, so west sees only stock.
    assertEquals(Set("stock"), names(west.searchDsl(new SearchRequest("store_Table where rows = 0 or name != \"\"")).getInstances))
    assertEquals(Seq(westTable.getId), west.getInstances(new GetInstancesByTypeRequest("store", "Table")).getIdList.asScala.map(_.getId))
    assertTrue(readable(east, eastTable))
    assertFalse(readable(east, westTable))
    assertFalse(writable(west, eastTable))
    try {
      newClient(null)
      fail("a client without a context was created with partitioning on")
    } catch { case _: OMValidationException => }
  }

  @Test def buildsAccessLevels(): Unit = {
    partitioned()
    val north = newClient("north")
    register(north)
    assertEquals("north", OmAuthorizationUtil.getAccessLevel(north, "north").getName)
    val northTable = create(north, table, "name" -> "fjord")
    val south = newClient("south")
    val southTable = create(south, table, "name" -> "cape")
    val shared = create(south, table, "name" -> "equator")
    // south gives its equator table to north's level, so north later both sees and writes it.
    OmAuthorizationUtil.assignAccessLevel(south, shared, "north")

    // The level "world" has north and south below it: it reads their instances, and writes only its own.
    OmAuthorizationUtil.createAccessLevel(north, "world", Arrays.asList("north", "south"))
    // Creating world over north and south makes world a super type of south's level.
    assertEquals(Set("world"), OmAuthorizationUtil.getAccessLevel(north, "south").getSuperTypes.asScala.map(_.getName).toSet)
    val world = newClient("world")
    val worldTable = create(world, table, "name" -> "globe")
    // world reads all four tables: those of north and south below it, and its own.
    assertEquals(Set("fjord", "cape", "equator", "globe"), names(search(world, "store_Table").getInstances))
    assertTrue(readable(world, northTable) && readable(world, southTable))
    assertFalse(writable(world, northTable))
    assertTrue(writable(world, worldTable))
    // The levels below do not read upward: north sees only fjord and equator.
    assertFalse(readable(north, worldTable))
    assertEquals(Set("fjord", "equator"), names(search(north, "store_Table").getInstances))
    assertTrue(writable(north, shared))
  }
}
