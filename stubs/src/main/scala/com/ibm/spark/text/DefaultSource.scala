/*
 * Stand-in for the Spark text-document data source `com.ibm.spark.text`, which no registry serves.
 * It reads the text of PDF, DOC and DOCX files (a file, a folder or a glob) with Tika's parsers and
 * gives one row per non-empty line of text, in a single string column `value`.
 */
package com.ibm.spark.text

import org.apache.hadoop.fs.Path
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.sources.{BaseRelation, RelationProvider, TableScan}
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.apache.spark.sql.{Row, SQLContext}
import org.apache.tika.config.TikaConfig
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.{AutoDetectParser, ParseContext}
import org.apache.tika.sax.BodyContentHandler

class DefaultSource extends RelationProvider {
  override def createRelation(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation =
    new TextRelation(parameters.getOrElse("path", throw new IllegalArgumentException("'path' must be specified")))(sqlContext)
}

class TextRelation(path: String)(@transient val sqlContext: SQLContext) extends BaseRelation with TableScan {
  override def schema: StructType = StructType(Seq(StructField("value", StringType, nullable = false)))

  override def buildScan(): RDD[Row] = {
    val hadoopPath = new Path(path)
    val fs = hadoopPath.getFileSystem(sqlContext.sparkContext.hadoopConfiguration)
    val files = Option(fs.globStatus(hadoopPath)).getOrElse(Array.empty)
      .flatMap(status => if (status.isDirectory) fs.listStatus(status.getPath) else Array(status))
      .filter(status => status.isFile && !status.getPath.getName.startsWith(".") && !status.getPath.getName.startsWith("_"))
    val lines = files.toSeq.flatMap { status =>
      val handler = new BodyContentHandler(-1)
      val in = fs.open(status.getPath)
      try new AutoDetectParser(TikaConfig.getDefaultConfig).parse(in, handler, new Metadata, new ParseContext)
      finally in.close()
      handler.toString.split("\\r?\\n").map(_.trim).filter(_.nonEmpty)
    }
    sqlContext.sparkContext.parallelize(lines.map(Row(_)))
  }
}
