package com.ibm.analytics.ngp.ingest.catalog

import java.nio.file.Files
import java.util.Date

import com.ibm.analytics.ngp.AnalyticsConfig
import com.ibm.analytics.ngp.ingest.Extensions._
import com.ibm.analytics.ngp.ingest.catalog.CatalogClient._
import com.ibm.analytics.ngp.ingest.catalog.CatalogImplicits._
import com.ibm.analytics.ngp.ingest.catalog.query.QueryGenerator
import com.ibm.analytics.ngp.ingest.catalog.query.dsl.DSLQueryGenerator
import com.ibm.analytics.ngp.ingest.infer.InferTypes
import com.ibm.analytics.ngp.util.NotebookRequestParams
import com.ibm.analytics.oms.impl.atlas.AtlasUtils
import org.apache.spark.sql.SQLContext
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.{After, Test}
import stubs.atlas.AtlasStandIn

/** Catalog entries in the metadata store (the Pojo client over the Atlas stand-in) */
class CatalogTest {
  private val sqlContext = SQLContext.getOrCreate(SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")))
  private val atlas = new AtlasStandIn
  atlas.start(0)
  // The URL uses the port read back after start(0).
  System.setProperty("oms.atlas.url", s"atlas:http://127.0.0.1:${atlas.getPort}")
  NotebookRequestParams.setBlueIdToken("token")
  NotebookRequestParams.setTenant("tenant")
  AnalyticsConfig.setOption("SAVE_METADATA", "true")

  @After def stop(): Unit = {
    atlas.stop()
    Seq("oms.atlas.url", "oms.client.url", "SAVE_METADATA").foreach(System.clearProperty)
  }

  @Test def createsAndUpdatesEntities(): Unit = {
    val client = CatalogClient(sqlContext.sqlContext2catalogContext())
    val options = """{"header":"true","__path":"/data/sales.csv","__packageName":"csv"}"""
    val attributes = Map(SPARK_OPTIONS -> options, DATA_FRAME_SCHEMA -> "{}", INGEST_OPERATION -> "save")
    // create returns the new guid in an Option, and the source's tags become traits that later
    // searches match.
    val source = client.create(DataSourceEntity("sales", "Sales", attributes, tags = Array("q1", "north-east"))).get
    val frame = client.create(DataFrameEntity("sales frame", attributes = attributes, superTypes = Array(source))).get
    // an entity of the same name is not made again
    assertEquals(source, client.create(DataSourceEntity("sales")).get)

    val stored = client.getInstance(source).get
    // Plain fields and attributes are read the same way, by name through get.
    assertEquals(Seq("sales", "Sales", options, "{}", "save"),
      Seq("name", "description", SPARK_OPTIONS, DATA_FRAME_SCHEMA, INGEST_OPERATION).map(stored.get))
    // the frame carries its parent's tags
    assertEquals(stored.getTraits, client.getInstance(frame).get.getTraits)
    // the DSL query of the tag finds the source
    val query = DSLQueryGenerator().createQuery(Map(QueryGenerator.TAGS -> "q1")).get
    assertEquals(Seq(source), client.search(query).map(_.guid).toSeq)
    // a tag that is no plain identifier is searched as one trait name
    val hyphenated = DSLQueryGenerator().createQuery(Map(QueryGenerator.TAGS -> "north-east")).get
    assertEquals(Seq(source), client.search(hyphenated).map(_.guid).toSeq)
    // and so does the query of its creating user (the client's user without authentication)
    val byUser = DSLQueryGenerator().createQuery(Map(QueryGenerator.TAGS -> "q1", QueryGenerator.CREATED_BY -> "oms")).get
    assertEquals(Seq(source), client.search(byUser).map(_.guid).toSeq)
    // update replaces one attribute of the entity with the given guid.
    client.update(frame, DATA_FRAME_SCHEMA, """{"schema":{}}""")
    assertEquals("""{"schema":{}}""", client.getInstance(frame).get.get(DATA_FRAME_SCHEMA))

    // without SAVE_METADATA nothing is stored
    AnalyticsConfig.setOption("SAVE_METADATA", "false")
    assertEquals(None, CatalogClient(sqlContext.sqlContext2catalogContext()).create(DataSourceEntity("other")))
  }

  @Test def searchesRetrievesAndAppliesInferredTypes(): Unit = {
    // Taken before the read, so that CREATED_AFTER below covers every entity this test makes.
    val start = AtlasUtils.serializeDate(new Date())
    val file = Files.createTempFile("sales", ".csv")
    Files.write(file, "id,amount,day\n1,2.5,2020-01-31\n2,3.25,2020-02-01\n300,4,2020-03-15\n".getBytes)
    // Reading through the discover format with a tags option records a load entity tagged sales,
    // and inferTypes records another with operation inferTypes.
    val read = sqlContext.read.format("com.ibm.spark.discover").option("header", "true").option("tags", "sales")
      .load(file.toString)
    assertEquals(Seq("id", "amount", "day"), read.columns.toSeq)
    read.inferTypes()

    val loads = Catalog(sqlContext).option(QueryGenerator.TAGS, "sales").option(QueryGenerator.INGEST_OPERATION, "load")
    val found = loads.search()
    assertTrue(found.nonEmpty && found.forall(_.attributes(INGEST_OPERATION) == "load"))
    assertEquals(found.map(_.guid).toSeq, loads.option(QueryGenerator.CREATED_AFTER, start).search().map(_.guid).toSeq)
    // retrieve reloads the recorded data, and it must match the read in schema and in rows.
    val retrieved = loads.retrieve().get
    assertEquals(read.schema.map(f => (f.name, f.dataType)), retrieved.schema.map(f => (f.name, f.dataType)))
    assertEquals(read.collect().toSeq, retrieved.collect().toSeq)

    // The stored inferred types are applied to a fresh plain CSV read and show up as metadata
    // under InferTypes.TYPE.
    val inferred = Catalog(sqlContext).option(QueryGenerator.TAGS, "sales").option(QueryGenerator.INGEST_OPERATION, "inferTypes")
      .transformToInferDF(sqlContext.read.option("header", "true").csv(file.toString)).get
    assertEquals(Seq("Short", "Float", "Date"), inferred.schema.map(_.metadata.getString(InferTypes.TYPE)))
  }

  @Test def writeOptionsReadBackAsSourceOptions(): Unit = {
    // file_name moves from the target prefix to the source prefix, the two target-only options map
    // to EMPTY_VAL, and header passes unchanged.
    val mapper = DWOptionsMapper()
    assertEquals(Seq("source.file_name", mapper.EMPTY_VAL, mapper.EMPTY_VAL, "header"),
      Seq("target.file_name", "target.writemode", "target.includetypes", "header").map(mapper.convertWriteOptionToRead))
  }
}
