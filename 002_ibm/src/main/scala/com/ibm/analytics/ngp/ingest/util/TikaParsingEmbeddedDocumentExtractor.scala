/*
 * Lets a Tika parse handle documents nested inside a container. shouldParseEmbedded decides
 * whether an entry is parsed, using the DocumentSelector or FilenameFilter held in the shared
 * ParseContext. parseEmbedded sends each entry to a DelegatingParser with that same context. It
 * can wrap the entry's output in an XHTML div, with the entry name as a heading.
 */
package com.ibm.analytics.ngp.ingest.util

import java.io.{FilenameFilter, InputStream}

import org.apache.tika.extractor.{DocumentSelector, EmbeddedDocumentExtractor}
import org.apache.tika.io.{CloseShieldInputStream, TemporaryResources, TikaInputStream}
import org.apache.tika.metadata.{Metadata, TikaMetadataKeys}
import org.apache.tika.parser.{DelegatingParser, ParseContext}
import org.apache.tika.sax.{BodyContentHandler, EmbeddedContentHandler, XHTMLContentHandler}
import org.xml.sax.ContentHandler
import org.xml.sax.helpers.AttributesImpl

class TikaParsingEmbeddedDocumentExtractor (parseContext : ParseContext)
  extends EmbeddedDocumentExtractor with TikaMetadataKeys{

  val DELEGATING_PARSER = new DelegatingParser()

  /**
   * A selector, when present, decides alone. The filter is consulted only for entries that carry a
   * resource name, so unnamed entries, and contexts holding neither object, are parsed (true).
   */
  def shouldParseEmbedded(metadata: Metadata): Boolean = {
    var selector : DocumentSelector = parseContext.get(classOf[DocumentSelector])
    if (selector != null)
      return selector.select(metadata)

    val filter : FilenameFilter = parseContext.get(classOf[FilenameFilter])
    if (filter != null) {
      val name : String = metadata.get(TikaMetadataKeys.RESOURCE_NAME_KEY)
      if (name != null)
        return filter.accept(null, name)
    }
    true
  }

  def parseEmbedded(stream : InputStream, handler : ContentHandler, metadata : Metadata, outputHtml : Boolean) {
    // Use the delegate parser to parse this entry

    if(outputHtml){
      val attributes = new AttributesImpl()
      // Opens the block for this entry. The matching endElement at the end is guarded by the same
      // outputHtml flag, so the two must change together.
      attributes.addAttribute("", "class", "class", "CDATA", "package-entry")
      handler.startElement(XHTMLContentHandler.XHTML, "div", "div", attributes)
    }

    val name = metadata.get(TikaMetadataKeys.RESOURCE_NAME_KEY)
    // A missing or empty name adds no heading; an entry named a.txt yields <h1>a.txt</h1> inside
    // the div.
    if (name != null && name.length() > 0 && outputHtml) {
      handler.startElement(XHTMLContentHandler.XHTML, "h1", "h1", new AttributesImpl())
      val chars = name.toCharArray()
      handler.characters(chars, 0, chars.length)
      handler.endElement(XHTMLContentHandler.XHTML, "h1", "h1")
    }
    // Collects any temporary resources the wrapped stream creates; the finally block disposes of
    // them even if parsing throws.
    val tmp = new TemporaryResources()
    // Don't let the DELEGATING_PARSER close the caller's stream
    val newStream = TikaInputStream.get(new CloseShieldInputStream(stream), tmp)
    // Passes an already opened container object on to the new stream, so the nested parse can
    // reuse it.
    stream match{
      case t : TikaInputStream => {
        val container = t.getOpenContainer()
        if (container != null)
          newStream.setOpenContainer(container)
      }
      case _ =>
    }
    try {
      // BodyContentHandler keeps only body content and EmbeddedContentHandler drops document start
      // and end events, so the entry's output merges into the caller's document.
      DELEGATING_PARSER.parse(newStream, new EmbeddedContentHandler(new BodyContentHandler(handler)),
        metadata, parseContext);
    } finally {
      tmp.dispose()
    }

    if(outputHtml){
      handler.endElement(XHTMLContentHandler.XHTML, "div", "div")
    }
  }
}
