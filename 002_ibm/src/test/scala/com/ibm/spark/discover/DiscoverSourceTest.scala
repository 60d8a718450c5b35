/*
 * Tests the discover source, which chooses a reader from the content type detected for a file,
 * folder or glob. mixedFolder holds two JSON files and one CSV file, so a plain folder load takes
 * JSON while "getType" forces another kind. "listDiscoveredTypes" and getType "unknown" return a
 * type count and a per-file preview instead of data. Further tests cover error messages, writing
 * by extension, ContentDetection's mapping of names and zip entries to MIME types, and reading the
 * text of a PDF made with PDFBox.
 */
package com.ibm.spark.discover

import java.nio.file.{Files, Path}
import java.util.zip.{ZipEntry, ZipOutputStream}

import com.ibm.analytics.ngp.ingest.DataSourceExtensions._
import com.ibm.analytics.ngp.ingest.util.ContentDetection
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.{PDDocument, PDPage, PDPageContentStream}
import org.apache.spark.sql.{DataFrame, DataFrameReader, Row, SQLContext}
import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.Test

/** Read with type detection, list discovered types, preview, and write */
class DiscoverSourceTest {
  private val sqlContext = SQLContext.getOrCreate(SparkContext.getOrCreate(new SparkConf().setAppName("test").setMaster("local[2]")))
  private def discover: DataFrameReader = sqlContext.read.format("com.ibm.spark.discover")
  /**
   * Each row becomes its values joined by commas, with String.valueOf printing nulls as "null";
   * e.g. Row(1, "x") gives "1,x", and sorting removes partition order.
   */
  private def rows(df: DataFrame) = df.collect().map(_.toSeq.map(String.valueOf).mkString(",")).sorted.toSeq

  /** two json files and one csv file */
  private def mixedFolder: Path = {
    val dir = Files.createTempDirectory("mixed")
    Files.write(dir.resolve("a.csv"), "id,name\n1,x\n2,y\n".getBytes)
    Files.write(dir.resolve("b.json"), "{\"k\":1}\n".getBytes)
    Files.write(dir.resolve("c.json"), "{\"k\":2}\n".getBytes)
    dir
  }

  @Test
  def readsFileFolderAndGlobWithTheDetectedReader(): Unit = {
    val dir = mixedFolder
    assertEquals(Seq("1,x", "2,y"), rows(discover.option("header", "true").load(dir.resolve("a.csv").toString)))
    // the most frequent kind in a folder, or the one asked for
    assertEquals(Seq("1", "2"), rows(discover.load(dir.toString)))
    // getType overrides the majority kind, and header turns the CSV's first line into column
    // names.
    assertEquals(Seq("1,x", "2,y"), rows(discover.option("header", "true").option("getType", "csv").load(dir.toString)))
    assertEquals(Seq("1", "2"), rows(discover.load(dir + "/*.json")))
    // a parquet file beside them is picked by its short name
    val parquet = Files.createTempDirectory("parquet")
    // coalesce(1) leaves a single parquet part file, which the find below copies into the mixed
    // folder as d.parquet.
    sqlContext.range(3).coalesce(1).write.mode("overwrite").parquet(parquet.toString)
    Files.copy(parquet.toFile.listFiles.find(_.getName.endsWith(".parquet")).get.toPath, dir.resolve("d.parquet"))
    // Only d.parquet is read, giving range(3)'s values 0, 1 and 2.
    assertEquals(Seq("0", "1", "2"), rows(discover.option("getType", "parquet").load(dir.toString)))
    // sqlContext.connect comes from DataSourceExtensions and reads the CSV glob with the same
    // result as format("com.ibm.spark.discover").
    assertEquals(Seq("1,x", "2,y"), rows(sqlContext.connect.option("header", "true").load(dir + "/*.csv")))
  }

  @Test
  def listsAndPreviewsTheDiscoveredTypes(): Unit = {
    val dir = mixedFolder
    // One row per detected MIME type with its file count: two JSON files and one CSV.
    assertEquals(Seq("application/json,2", "text/csv,1"), rows(discover.option("listDiscoveredTypes", "true").load(dir.toString)))

    // getType "unknown" yields one preview row per file rather than the files' data.
    val preview = discover.option("getType", "unknown").load(dir.toString)
    assertEquals(Seq("Path", "Type", "Content-Preview", "Metadata"), preview.columns.toSeq)
    val csv = preview.collect().find(_.getString(0).endsWith("a.csv")).get
    assertEquals("text/csv", csv.getString(1))
    assertTrue(csv.getString(2).startsWith("id,name\n1,x\n2,y\n"))
    assertTrue(csv.getString(3).contains("Content-Type"))
  }

  @Test
  def aMissingPathFails(): Unit = {
    // With no path the error names CSV data, the kind the source falls back to when nothing is
    // detected.
    val e = assertThrows(classOf[RuntimeException], () => discover.load())
    assertEquals("'path' must be specified for CSV data.", e.getMessage)
    val missing = assertThrows(classOf[IllegalArgumentException], () => discover.load("/nonexistent/in"))
    assertEquals("Input path does not exist: /nonexistent/in", missing.getMessage)
  }

  @Test
  def writesByExtensionAndReadsBack(): Unit = {
    import sqlContext.implicits._
    val df = Seq((1, "a"), (2, "b")).toDF("id", "name")
    val dir = Files.createTempDirectory("written")
    // Each extension is written with header and overwrite, then read back through detection;
    // header matters for the text kinds.
    for (ext <- Seq("csv", "tsv", "txt", "avro", "parquet", "json")) {
      val path = dir.resolve("out." + ext).toString
      df.write.format("com.ibm.spark.discover").option("header", "true").mode("overwrite").save(path)
      val back = discover.option("header", "true").load(path)
      assertEquals(ext, Seq("id", "name"), back.columns.toSeq)
      assertEquals(ext, Seq("1,a", "2,b"), rows(back))
    }
    // the written files are those of the extension's kind
    assertTrue(dir.resolve("out.avro").toFile.list().exists(_.endsWith(".avro")))
    assertTrue(dir.resolve("out.parquet").toFile.list().exists(_.endsWith(".parquet")))
  }

  @Test
  def detectsEachKindByName(): Unit = {
    val dir = Files.createTempDirectory("kinds")
    // The f.* paths below are never created, so discoverFilePattern types them from the name
    // alone.
    val detection = new ContentDetection(Some(dir.toString), sqlContext)
    val kinds = Seq("csv" -> "text/csv", "tsv" -> "text/tab-separated-values", "txt" -> "text/plain",
      "json" -> "application/json", "avro" -> "application/avro", "parquet" -> "application/x-parquet",
      "pdf" -> "application/pdf", "doc" -> "application/msword",
      "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
      "zip" -> "application/zip", "gz" -> "application/gzip")
    for ((ext, kind) <- kinds) assertEquals(ext, kind, detection.discoverFilePattern(s"$dir/f.$ext").contentType.toString)

    // an archive's entries are typed by their names
    val zip = dir.resolve("f.zip")
    val out = new ZipOutputStream(Files.newOutputStream(zip))
    // Both entries hold the same bytes, "1\n", so their different types can only come from the
    // entry names.
    for (entry <- Seq("a.csv", "b.json")) { out.putNextEntry(new ZipEntry(entry)); out.write("1\n".getBytes); out.closeEntry() }
    out.close()
    // Types come back in the order the entries were written.
    assertEquals(Seq("text/csv", "application/json"), detection.discoverCompressPattern(zip.toString).map(_.contentType.toString).toSeq)
  }

  @Test
  def readsTheTextOfAPdf(): Unit = {
    val pdf = Files.createTempDirectory("docs").resolve("note.pdf")
    // A one-page A4 document with a single 12-point Helvetica line placed at (72, 720) in PDF
    // units.
    val doc = new PDDocument()
    val page = new PDPage(PDRectangle.A4)
    doc.addPage(page)
    val content = new PDPageContentStream(doc, page)
    content.beginText(); content.setFont(PDType1Font.HELVETICA, 12); content.newLineAtOffset(72, 720)
    content.showText("Quarterly report"); content.endText(); content.close()
    doc.save(pdf.toFile); doc.close()
    // The PDF loads as one row holding the page's text.
    assertEquals(Seq(Row("Quarterly report")), discover.load(pdf.toString).collect().toSeq)
  }
}
