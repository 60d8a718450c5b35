/*
 * Runs a DAG whose start is a Source reading a CSV file and one of whose leaves is a Sink writing
 * JSON. The test checks that the Sink gives an EmptyResult while the other leaf gives its data,
 * and that the written file holds the rows that reached the Sink.
 */
package com.ibm.analytics.spark

import java.nio.file.Files

import com.ibm.analytics.spark.pipeline.IBMSparkPipeline
import org.apache.spark.sql.SQLContext
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.Test

/** A DAG reading from a Source and writing to a Sink through com.ibm.spark.discover */
class SourceSinkTest {
  private val sqlContext = SQLContext.getOrCreate(SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")))

  @Test
  def sourceToSinkThroughAFork(): Unit = {
    val dir = Files.createTempDirectory("dag")
    Files.write(dir.resolve("in.csv"), "id,amount\n1,5\n2,15\n3,25\n".getBytes)
    val out = dir.resolve("out.json").toString

    // The options ask for a header row and inferred types, so id and amount are read as integers
    // and getInt(0) works.
    val source = Source(Map("path" -> dir.resolve("in.csv").toString, "header" -> "true", "inferSchema" -> "true"))
    val (t1, t2, t3) = (DAGPipelineTest.filter("amount > 1"), DAGPipelineTest.filter("amount > 10"), DAGPipelineTest.filter("amount > 20"))
    val sink = Sink(Map("path" -> out))
    // The graph is source → t1 → {t2, t3}, then t2 → sink. The leaves are sink and t3. t3 keeps
    // amount > 20, which is id 3, and the sink gets amount > 10, which is ids 2 and 3.
    val dag = DAG.start(source).append(source, t1).fork(t1, List(t2, t3)).append(t2, sink)

    val results = new IBMSparkPipeline().setStages(dag).fit()
    assertEquals(Set(sink.uid, t3.uid), results.map(_.stage).toSet)
    assertTrue(results.exists(_.isInstanceOf[EmptyResult]))
    assertEquals(Seq(3), results.collect { case d: DataResult => d.data.collect().map(_.getInt(0)).toSeq }.head)

    val written = sqlContext.read.json(out)
    // The JSON reader types whole numbers as long, so the ids are read back with getAs[Long].
    assertEquals(Seq(2L, 3L), written.collect().map(_.getAs[Long]("id")).toSeq.sorted)
  }
}
