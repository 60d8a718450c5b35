/*
 * Works out the media type of an input location on a Hadoop file system from its file names, using
 * Tika's name-based detection plus regex suffix rules for Avro and Parquet. discover is the entry
 * point. A directory or glob is expanded into one Media per file, and the files are tallied by
 * type. selectMediaForDirectory then turns the chosen type into a single Media whose path is
 * either the location itself or a glob over that type's extension. discoverDirectory and
 * discoverDirectoryContent use the same expansion but return per-type counts, or each file's
 * parsed text and metadata. All methods share the file system and location fixed at construction.
 */
package com.ibm.analytics.ngp.ingest.util

import com.ibm.analytics.ngp.ingest.EmbeddedDocumentHelper
import java.io.{BufferedInputStream, LineNumberReader}
import java.util.regex.Pattern

import com.ibm.spark.discover.Media
import org.apache.hadoop.fs.Path
import org.apache.tika.Tika
import org.apache.tika.config.TikaConfig
import org.apache.tika.extractor.EmbeddedDocumentExtractor
import org.apache.tika.metadata.Metadata
import org.apache.tika.mime.MediaType
import org.apache.tika.parser.{AutoDetectParser, ParseContext, Parser, ParsingReader}
import org.slf4j.{Logger, LoggerFactory}

import org.apache.spark.sql.SQLContext

class ContentDetection(private[this] val fileSpec: Option[String], private[this] val preferredType: String,
                                   private[this] val sqlContext: SQLContext) {
  private val logger: Logger = LoggerFactory.getLogger(getClass)
  /**
   * Each pattern must match the whole location, so these act as suffix tests; they are consulted
   * only when Tika's detection yields application/octet-stream.
   */
  val customMIMETypeMap = Map(Pattern.compile(".*.avro") -> new MediaType("application", "avro"),
    Pattern.compile(".*.parquet") -> new MediaType("application", "parquet"))
  val tika = new Tika
  /**
   * fileSpec must be Some: None makes Option.get throw NoSuchElementException while the object is
   * being built.
   */
  val location = fileSpec.get
  val path = new Path(location)
  /**
   * May be null; discover then falls back to name-only detection, while the other methods call fs
   * directly.
   */
  val fs = ConfigUtils.getFileSystem(fileSpec)

  /**
   * An empty preferred type means selectMediaForDirectory picks the most frequent type instead of
   * a named subtype.
   */
  def this(fileSpec: Option[String], sqlContext: SQLContext) {
    this (fileSpec, "", sqlContext)
  }

  /**
    * Discover MediaTypes for all file patterns supported by Tika
    *. Does special handling for
    * . .avro files
    * . .parquet files
    */
  def discover(): Media = {
    // Checks run in order: directory, existing path, glob, then failure. An existing path that
    // contains glob characters is therefore handled as a plain file.
    var media: Media = null
    if (fs != null) {
      if (fs.isDirectory(path)) {
        val mediaArray = discoverDirectoryPattern(path)
        media = selectMediaForDirectory(mediaArray)
      } else if (fs.exists(new Path(location))) {
        media = discoverFilePattern(location)
        media.contentType match {
          // For zip and jar archives the entries are inspected, but the returned value is not
          // assigned, so media stays the name-based archive type.
          case MediaType.APPLICATION_ZIP =>
            discoverConsolidatedCompresionPattern(location)
          case mt if mt.toString == "application/java-archive" =>
            discoverConsolidatedCompresionPattern(location)
          case _ =>
        }
      } else if (isGlobbingExpression(location)) {
          val mediaArray = discoverGlobbingPattern(location)
          media = selectMediaForDirectory(mediaArray)
      } else {
        val errMsg = "Input path does not exist: " + location
        throw new IllegalArgumentException(errMsg)
      }
    } else {
      media = discoverFilePattern(location)
    }
    media
  }

  def discoverForWrite(): Media = {
    discoverFilePattern(location)
  }

  /**
   * Returns one (type, count) pair per distinct content type, both as strings. For example, three
   * CSV files and one JSON file give two pairs with counts "3" and "1", in the map's key order.
   */
  def discoverDirectory(): Seq[(String, String)] = {
    val mediaArray = if (fs.isDirectory(path)) discoverDirectoryPattern(path) else discoverGlobbingPattern(path.toString)
    var mediaTypeMap = Map[MediaType, Int]()

    mediaArray.foreach{ media => {
      if (mediaTypeMap.contains(media.contentType)) {
        val value = mediaTypeMap(media.contentType) + 1
        mediaTypeMap = mediaTypeMap + (media.contentType -> value)
      } else {
        mediaTypeMap = mediaTypeMap + (media.contentType -> 1)
      }
    }}
    var rddSeq = Seq[(String, String)]()
    mediaTypeMap.keys.foreach{
      mediaType => {
        val t = (mediaType.toString, mediaTypeMap(mediaType).toString)
        rddSeq = rddSeq ++ Seq(t)
      }
    }
    rddSeq
  }

  /**
   * Keeps at most the first 100 lines, each ended with a newline, and always closes the reader,
   * even when reading throws.
   */
  def inputReaderToString(rd: LineNumberReader): String = {
    val builder = new StringBuilder
    try {
      var line = rd.readLine
      var count = 0
      while (line != null && count < 100) {
        builder.append(s"$line\n")
        line = rd.readLine
        count += 1
      }
      // The rest of the text is read and discarded so that the parse runs to its end.
      while (line != null) {
        line = rd.readLine
      }
    } finally {
      rd.close()
    }
    builder.toString
  }

  def discoverDirectoryContent(): Seq[(String, String, String, String)] = {
    val mediaArray = if (fs.isDirectory(path)) discoverDirectoryPattern(path) else discoverGlobbingPattern(path.toString)
    var rddSeq = Seq[(String, String, String, String)]()
    mediaArray.foreach{ media => {
      // A fresh parser and context per file. Registering the embedded-document extractor lets Tika
      // descend into attachments and archive members while parsing.
      val tikaParser = getTikaParser
      val parseContext = new ParseContext
      parseContext.set(classOf[Parser], tikaParser)
      parseContext.set(classOf[EmbeddedDocumentExtractor], new TikaParsingEmbeddedDocumentExtractor(parseContext))
      val metadata = new Metadata()
      val inFile : Path = new Path(media.filePath)
      val in = fs.open(inFile)
      val inputStream = new BufferedInputStream(in)
      val reader = new LineNumberReader(new ParsingReader(tikaParser, inputStream, metadata, parseContext))

      // Tuple elements are evaluated left to right, so the reader is drained and closed before the
      // metadata, which the parse fills in, is turned into JSON.
      rddSeq = rddSeq ++ Seq((media.filePath, media.contentType.toString, inputReaderToString(reader), getMetadata(metadata)))
      }
    }
    rddSeq
  }

  def getTikaParser(): Parser = {
    new AutoDetectParser(TikaConfig.getDefaultConfig)
  }

  /**
   * Only the value Metadata.get returns for each name is kept, so any further values of a
   * multi-valued name are dropped.
   */
  def getMetadata(metadata: Metadata): String = {
    var map = Map[String, String]()
    import scala.util.parsing.json._
    for (name <- metadata.names) {
      val value = metadata.get(name)
      map = map + (name -> value)
    }
    new JSONObject(map).toString()
  }

  /**
   * Any single '*', '?', '[' or ']' marks the location as a Hadoop glob.
   */
  def isGlobbingExpression(location: String): Boolean = {
        (location.contains("*") || location.contains("?") ||
          location.contains("[") || location.contains("]")  )
  }

  /**
   * Directories matched by the glob are expanded recursively. Matched files are detected directly,
   * without the hidden-name filter used inside directories.
   */
  def discoverGlobbingPattern(pathPattern: String): Array[Media] = {
    var mediaList = scala.collection.mutable.ArrayBuffer.empty[Media]
    val fileStatus = fs.globStatus(new Path(pathPattern))
    for (s <- fileStatus) {
      if (fs.isDirectory(s.getPath)) {
        mediaList ++= discoverGlobDirPattern(s.getPath.toString)
      } else {
        mediaList += discoverFilePattern(s.getPath.toString)
      }
    }
    logger.info("discoverGlobbingPattern: mediaList = {}", mediaList.toString())
    mediaList.toArray
  }

  def discoverFilePattern(location: String): Media = {
    // The type is split on '/' and rebuilt from its first two parts.
    val mediaStr: Array[String] = tika.detect(location).split("/")
    val mediaType: MediaType = new MediaType(mediaStr(0), mediaStr(1))
    val media: Media = {
      if (mediaType == MediaType.OCTET_STREAM)
        discoverCustomPattern(location)
      else
        new Media(mediaType, location, null)
    }
    media
  }

  def discoverGlobDirPattern(dirPattern: String): Array[Media] = {
    val fileList = fs.listFiles(new Path(dirPattern), true)
    var mediaList = scala.collection.mutable.ArrayBuffer.empty[Media]
    while (fileList.hasNext) {
      val entry = fileList.next()
      if (fs.isDirectory(entry.getPath)) {
        mediaList ++= discoverGlobDirPattern(entry.getPath.toString)
      } else if  (isValidFileName(entry.getPath.getName)) {
        mediaList += discoverFilePattern(entry.getPath.toString)
      }
    }
    logger.info("discoverGlobbingPattern: mediaList = {}", mediaList.toString())
    mediaList.toArray
  }

  /**
   * If the directory path itself yields a type other than octet-stream, the directory counts as
   * one Media of that type. Otherwise its entries are walked: subdirectories recursively, and
   * files only when their names do not start with '.' or '_'.
   */
  def discoverDirectoryPattern(path: Path): Array[Media] = {
    var mediaList = scala.collection.mutable.ArrayBuffer.empty[Media]
    val media = discoverFilePattern(path.toString)
    if (media.contentType == MediaType.OCTET_STREAM) {
      val files = fs.listFiles(path, false)
      while (files.hasNext) {
        val file = files.next()
        if (file.isDir) {
          mediaList ++= discoverDirectoryPattern(file.getPath)
        } else if (isValidFileName(file.getPath.getName)){ // read non-hidden files
          mediaList += discoverFilePattern(file.getPath.toString)
        }
      }
    } else {
      mediaList += new Media(media.contentType, media.filePath, null)
    }
    logger.info("discoverGlobbingPattern: mediaList = {}", mediaList.toString())
    mediaList.toArray
  }

  /**
   * Returns null for an empty array or when no type matches the preferred subtype.
   */
  def selectMediaForDirectory(mediaArray: Array[Media]): Media = {
    var mediaTypeMap = Map[MediaType, Int]()

    mediaArray.foreach{ media => {
      if (mediaTypeMap.contains(media.contentType)) {
        val value = mediaTypeMap(media.contentType) + 1
        mediaTypeMap = mediaTypeMap + (media.contentType -> value)
      } else {
        mediaTypeMap = mediaTypeMap + (media.contentType -> 1)
      }
    }}
    // find the preferred MediaType, or else the one with the largest number of files
    var typeObj: MediaType = null
    var count: Int = 0
    mediaTypeMap.keys.foreach{
      mediaType => {
        // When a preferred subtype is set, only a subtype match (with or without the "x-" of a
        // type such as application/x-parquet) is taken and counts are ignored. If nothing
        // matches, count stays 0 and the result is null.
        if (preferredType.length > 0) {
          if ( mediaType.getSubtype.stripPrefix("x-") == preferredType.stripPrefix("x-")) {
            typeObj = mediaType
            count = mediaTypeMap(mediaType)
          }
        } else if (count < mediaTypeMap(mediaType)) {
          typeObj = mediaType
          count = mediaTypeMap(mediaType)
        }
      }
    }

    // use the location itself if it has the selected extension, else a glob over files of that type
    var media: Media = null
    if (count > 0) {
      // the type's file extension as Tika knows it (".tsv" for text/tab-separated-values), else its subtype
      val extension = Option(TikaConfig.getDefaultConfig.getMimeRepository.forName(typeObj.toString).getExtension)
        .filter(_.nonEmpty).getOrElse("." + typeObj.getSubtype)
      if (location.endsWith(extension)) {
        media = new Media(typeObj, location, null)
      } else {
        val content_path: String = location + "/*" + extension
        media = new Media(typeObj, content_path, null)
      }
    }
    media
  }

  private def isValidFileName(name: String): Boolean = {
    (!name.startsWith(".") && !name.startsWith("_"))
  }

  /**
   * If several patterns match, the one visited last in the map's key order wins. With no match the
   * type stays application/octet-stream.
   */
  def discoverCustomPattern(location: String): Media = {
    var mediaType: MediaType = MediaType.OCTET_STREAM
    for ( pattern <- customMIMETypeMap.keys ) {
      if (pattern.matcher(location).matches()) mediaType = customMIMETypeMap(pattern)
    }
    logger.info("discoverGlobbingPattern: mediaType = {}, location = {}", Seq[AnyRef](mediaType, location): _*)
    new Media(mediaType, location, null)
  }

  def discoverCompressPattern(location: String): Array[Media] = {
    val mediaType: MediaType = MediaType.OCTET_STREAM
    var mediaList = scala.collection.mutable.ArrayBuffer.empty[Media]
    // Each archive entry name is appended to the archive path and detected by name only; the
    // entries' contents are not read.
    val helper = new EmbeddedDocumentHelper()
    helper.getEntryList(location).foreach(entry => {
      mediaList += discoverFilePattern(location+"/"+entry)
    })
    logger.info("discoverGlobbingPattern: mediaList = {}", mediaList.toString())
    mediaList.toArray
  }

  // inspects the archive entries but always returns null
  def discoverConsolidatedCompresionPattern(location: String): Media = {
    discoverCompressPattern(location)
    return null
  }

  /**
   * The first file's parent becomes the base, and each later parent must start with that string.
   * Once a mismatch sets the result to false, it stays false. For example, parents "/a" then
   * "/a/b" give true, while "/a" then "/c" give false. An empty array gives false.
   */
  def isSameBaseDirectory(mediaArray: Array[Media]): Boolean = {
    var isSame: Boolean = false
    var parentdirectory: String = ""
    for (media <- mediaArray) {
      val parent: String = getParentDirectory(media.filePath)
      if (parent.startsWith(parentdirectory) || !isSame) {
        if (parentdirectory == "") {
          parentdirectory = parent
          isSame = true
        }
      } else {
        isSame = false
      }
    }
    isSame
  }
  /**
   * Directories are returned unchanged. Otherwise one trailing '/' is dropped and the text after
   * the last remaining '/' is cut. For example, "/data/in/a.csv" becomes "/data/in", and a name
   * with no '/' is returned as it is.
   */
  def getParentDirectory(filePath: String): String = {
    var fileName = filePath
    if (fs.isDirectory(new Path(filePath))) return filePath
    if (filePath.endsWith("/")) {
      val index = fileName.lastIndexOf("/")
      fileName = filePath.substring(0, index)
    }
    if (fileName.contains("/")) {
      val end: Int = fileName.lastIndexOf("/")
      fileName = fileName.substring(0, end)
    }
    logger.info(s"discoverGlobbingPattern: fileName = $fileName")
    fileName
  }
}
