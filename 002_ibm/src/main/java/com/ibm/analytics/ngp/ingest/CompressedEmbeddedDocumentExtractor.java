/*
 * Collects the resource names of embedded documents found during a Tika parse instead of parsing
 * their content. Every embedded item is accepted, and parseEmbedded only appends a non-empty
 * resource name to the list given at construction, without reading the stream.
 */
package com.ibm.analytics.ngp.ingest;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.tika.extractor.EmbeddedDocumentExtractor;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

class CompressedEmbeddedDocumentExtractor implements EmbeddedDocumentExtractor {
	private final ParseContext context;
	private List<String> entryList;
	public CompressedEmbeddedDocumentExtractor(ParseContext context, List<String> entryList) {
        this.context = context;
        this.entryList = entryList;
    }
	
	@Override
	public boolean shouldParseEmbedded(Metadata metadata) {
		return true;
	}

	@Override
	public void parseEmbedded(InputStream stream, ContentHandler handler, Metadata metadata, boolean outputHtml) throws SAXException, IOException {
		String resourceName = metadata.get(Metadata.RESOURCE_NAME_KEY);
		// Entries with no name or an empty name are skipped, so the list can hold fewer names than
		// there were embedded items.
		if (resourceName!=null && resourceName.length()>0){
			entryList.add(resourceName);
		}
	}

}
