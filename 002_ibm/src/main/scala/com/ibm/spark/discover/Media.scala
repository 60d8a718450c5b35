/*
 * Pairs a Tika media type with a file path and its Tika metadata.
 */
package com.ibm.spark.discover
import org.apache.tika.metadata.Metadata
import org.apache.tika.mime.MediaType
case class Media(contentType: MediaType, filePath: String, fileMetadata: Metadata)
