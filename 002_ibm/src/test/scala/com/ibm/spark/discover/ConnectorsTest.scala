/*
 * Drives the "com.ibm.spark.discover" data source through connector objects, always using the
 * option key strings that each connector returns for HOST, PORT, TARGET_TABLE_NAME and so on,
 * found by reflection. Database kinds write two rows to a fresh table on a local server and read
 * them back. The local-file kind does the same through a CSV folder, and one test checks that
 * metadata saved on write lets the catalog reload the data. The last test walks all connectors in
 * the dataworks package, checks how ParameterProcessing renames their keys, and checks that kinds
 * without a test server are refused.
 */
package com.ibm.spark.discover

import java.nio.file.Files
import java.sql.DriverManager

import com.ibm.analytics.ngp.AnalyticsConfig
import com.ibm.analytics.ngp.ingest.Connectors
import com.ibm.analytics.ngp.ingest.catalog.Catalog
import com.ibm.analytics.ngp.ingest.catalog.query.QueryGenerator
import com.ibm.analytics.ngp.util.NotebookRequestParams
import org.apache.spark.sql.{DataFrame, SQLContext}
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.Test
import stubs.atlas.AtlasStandIn

/**
 * The connector keys read and write PostgreSQL and MariaDB (servers from .ci/databases.sh)
 * and local files through com.ibm.spark.discover; the other kinds' keys reach the provider.
 */
class ConnectorsTest {
  /**
   * getOrCreate on both contexts reuses a Spark instance already running in the JVM, so several
   * test classes can share one local two-thread master without a second SparkContext being
   * refused.
   */
  private val sqlContext = SQLContext.getOrCreate(SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")))
  import sqlContext.implicits._
  /**
   * The null name in the second row checks that nulls survive each round trip; the file test
   * writes it as its configured null value "NA".
   */
  private val rows = Seq((1, "ada"), (2, null))
  private def frame: DataFrame = rows.toDF("id", "name")
  /**
   * Sorting by id makes the comparison independent of partition order, and reading id as Number
   * then intValue lets the check hold whatever numeric type a source reports.
   */
  private def back(df: DataFrame) = df.collect().map(r => (r.getAs[Number]("id").intValue, r.getAs[String]("name"))).sortBy(_._1).toSeq
  /**
   * Invokes the connector's zero-argument method with that name, so key(c, "HOST") returns the
   * option key string c.HOST yields.
   */
  private def key(connector: AnyRef, name: String) = connector.getClass.getMethod(name).invoke(connector).asInstanceOf[String]
  /**
   * Every declared zero-argument String method counts as a key, and the last test treats this list
   * as the connector's full key set.
   */
  private def keys(connector: AnyRef) = connector.getClass.getDeclaredMethods.filter(m => m.getParameterCount == 0 &&
    m.getReturnType == classOf[String]).map(_.invoke(connector).asInstanceOf[String]).toSeq
  /**
   * PostgreSQLCompose lowercases to "postgresqlcompose" and becomes "postgresql-compose"; this
   * must match the type name that ParameterProcessing derives, as the last test compares the two.
   */
  private def kind(connector: AnyRef) = connector.getClass.getSimpleName.toLowerCase.replace("compose", "-compose")

  /** writes the rows to a new table, reads them back by table name and by select statement, drops the table */
  private def readWrite(connector: AnyRef, url: String, port: String): Unit = {
    // The connection keys are mapped to the connector's own names, so one map shape serves every
    // kind passed in.
    val conn = Seq("HOST" -> "127.0.0.1", "PORT" -> port, "DATABASE" -> "ingest", "USERNAME" -> "ingest", "PASSWORD" -> "ingest")
      .map { case (k, v) => key(connector, k) -> v }.toMap
    // Four kinds share the PostgreSQL database, so a 12-hex-digit random suffix, as in
    // "conn_3f9a1c0b7e2d", keeps their tables apart.
    val table = "conn_" + java.util.UUID.randomUUID.toString.replace("-", "").take(12)
    // The save runs before the try, so a failed write skips the drop in finally.
    frame.write.format("com.ibm.spark.discover").options(conn + (key(connector, "TARGET_TABLE_NAME") -> table)).save()
    try {
      val read = sqlContext.read.format("com.ibm.spark.discover").options(conn + (key(connector, "SOURCE_TABLE_NAME") -> table)).load()
      assertEquals(kind(connector), rows, back(read))
      // The filter id = 1 keeps only the first row, which shows the statement is run instead of
      // the whole table being read.
      val select = conn + (key(connector, "SOURCE_SELECT_STATEMENT") -> s"SELECT * FROM $table WHERE id = 1")
      assertEquals(Seq((1, "ada")), back(sqlContext.read.format("com.ibm.spark.discover").options(select).load()))
    } finally {
      // The drop uses plain JDBC on the caller's URL rather than the connector under test, and
      // runs even when an assertion above failed.
      val connection = DriverManager.getConnection(url, "ingest", "ingest")
      try connection.createStatement().execute(s"DROP TABLE $table") finally connection.close()
    }
  }

  @Test def postgreSQLKinds(): Unit =
    for (c <- Seq(Connectors.PostgreSQL, Connectors.PostgreSQLCompose, Connectors.Greenplum, Connectors.Redshift))
      readWrite(c, "jdbc:postgresql://127.0.0.1:5432/ingest", "5432")

  /**
   * The MySQL connector is pointed at a MariaDB server, and the drop goes through the mariadb JDBC
   * URL.
   */
  @Test def mySQLOnMariaDB(): Unit = readWrite(Connectors.MySQL, "jdbc:mariadb://127.0.0.1:3306/ingest", "3306")

  @Test def localFS(): Unit = {
    val c = Connectors.LocalFS
    // The path is not created here; the write makes it a folder of part files, which the listing
    // below walks.
    val file = Files.createTempDirectory("conn").resolve("people.csv")
    val format = Map(c.TARGET_FILE_FORMAT -> "csv", c.TARGET_FIRST_LINE_HEADER -> "true", c.TARGET_FIELD_DELIMITER -> ";",
      c.TARGET_NULL_VALUE -> "NA")
    for (_ <- 1 to 2) // the second write replaces the first
      frame.write.format("com.ibm.spark.discover").options(format + (c.TARGET_FILE_NAME -> file.toString) + (c.TARGET_WRITE_MODE -> "overwrite")).save()
    // Only .csv part files are read; lines go into a Set since rows and headers may be spread over
    // several parts in no fixed order.
    val lines = Files.list(file).toArray.map(_.toString).filter(_.endsWith(".csv"))
      .flatMap(part => Files.readAllLines(java.nio.file.Paths.get(part)).toArray).toSet
    // Expected lines follow the target options: ";" between fields and "NA" in place of the null
    // name.
    assertEquals(Set("id;name", "1;ada", "2;NA"), lines)
    // Source options are made by replacing ".target." with ".source." in each key, which relies on
    // the key strings containing that segment.
    val read = sqlContext.read.format("com.ibm.spark.discover").options(format.map { case (k, v) => k.replace(".target.", ".source.") -> v } +
      (c.SOURCE_FILE_NAME -> file.toString) + (c.SOURCE_INFER_SCHEMA -> "1")).load()
    assertEquals(rows, back(read))
  }

  @Test def catalogReloadsWhatAConnectorWrote(): Unit = {
    val atlas = new AtlasStandIn
    atlas.start(0)
    System.setProperty("oms.atlas.url", s"atlas:http://127.0.0.1:${atlas.getPort}")
    NotebookRequestParams.setBlueIdToken("token")
    NotebookRequestParams.setTenant("tenant")
    // With SAVE_METADATA on, the write records metadata carrying the tag "people", which the
    // catalog query below looks up together with the "save" operation.
    AnalyticsConfig.setOption("SAVE_METADATA", "true")
    try {
      val c = Connectors.LocalFS
      val file = Files.createTempDirectory("conn").resolve("people.csv").toString
      frame.write.format("com.ibm.spark.discover").options(Map(c.TARGET_FILE_NAME -> file, c.TARGET_FIRST_LINE_HEADER -> "true",
        "tags" -> "people")).save()
      // the catalog reads it back with the target keys turned into source keys
      val saved = Catalog(sqlContext).option(QueryGenerator.TAGS, "people").option(QueryGenerator.INGEST_OPERATION, "save")
      assertEquals(rows, back(saved.retrieve().get))
    } finally {
      atlas.stop()
      Seq("oms.atlas.url", "oms.client.url", "SAVE_METADATA").foreach(System.clearProperty)
    }
  }

  @Test def everyKindsKeysReachTheProviderUnderTheirOwnNames(): Unit = {
    // Invokes every zero-argument member of Connectors and keeps the results whose class is in a
    // package ending ".dataworks".
    val connectors = Connectors.getClass.getDeclaredMethods.filter(_.getParameterCount == 0)
      .map(_.invoke(Connectors)).filter(_.getClass.getPackage.getName.endsWith(".dataworks"))
    assertEquals(24, connectors.length)
    for (c <- connectors) {
      val options = keys(c).map(k => k -> "x").toMap
      // Expected keys are the connector's keys with "type:<kind>." stripped, such as
      // "connection.host", plus the "type" key the processing adds.
      assertEquals(options.keySet.map(_.stripPrefix(s"type:${kind(c)}.")) + "type",
        new ParameterProcessing(options).getCompatibleParameters.keySet)
      if (!Seq("postgresql", "postgresql-compose", "greenplum", "redshift", "mysql", "localfs").contains(kind(c)))
        // fail raises an AssertionError, which the catch below does not match, so a load that
        // succeeds still fails the test.
        try { sqlContext.read.format("com.ibm.spark.discover").options(options).load(); fail(kind(c)) }
        catch { case e: UnsupportedOperationException => assertEquals(s"No server for connector type ${kind(c)}", e.getMessage) }
    }
  }
}
