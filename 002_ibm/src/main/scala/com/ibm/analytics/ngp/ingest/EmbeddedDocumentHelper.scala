package com.ibm.analytics.ngp.ingest

import java.io.BufferedInputStream
import java.util.{ArrayList => JArrayList}

import com.ibm.analytics.ngp.ingest.util.ConfigUtils
import org.apache.hadoop.fs.Path
import org.apache.tika.config.TikaConfig
import org.apache.tika.extractor.EmbeddedDocumentExtractor
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.{AutoDetectParser, ParseContext}
import org.apache.tika.sax.BodyContentHandler

import scala.collection.JavaConverters._

/**
  * Lists the entries of an archive (zip, tar, gz ...) by parsing it with Tika and recording the
  * name of each embedded document instead of parsing it.
  */
class EmbeddedDocumentHelper {

  def getEntryList(location: String): Seq[String] = {
    val entryList = new JArrayList[String]()
    val context = new ParseContext
    context.set(classOf[EmbeddedDocumentExtractor], new CompressedEmbeddedDocumentExtractor(context, entryList))
    val in = new BufferedInputStream(ConfigUtils.getFileSystem(Some(location)).open(new Path(location)))
    try new AutoDetectParser(TikaConfig.getDefaultConfig).parse(in, new BodyContentHandler(-1), new Metadata, context)
    finally in.close()
    entryList.asScala
  }
}
