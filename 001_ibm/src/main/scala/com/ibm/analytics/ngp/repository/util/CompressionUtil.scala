/*
 * Packs a directory tree into a tar archive, gzips or gunzips single files, unpacks tar archives
 * into a target directory, and deletes files or directory trees. createTar hands the tree to
 * recurseFiles, which names each entry through getFileName and streams file bytes into one shared
 * TarArchiveOutputStream. extractTar checks every entry path with isInside before writing it. Each
 * public method opens its own streams and closes them in a finally block that ignores an
 * IOException from closing, so an earlier exception is the one that propagates.
 */
package com.ibm.analytics.ngp.repository.util

import java.io.{File, FileInputStream, FileNotFoundException, FileOutputStream, IOException}
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.apache.commons.compress.archivers.tar.{TarArchiveEntry, TarArchiveInputStream, TarArchiveOutputStream}
import org.apache.commons.io.FileUtils
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream.LONGFILE_GNU
import org.slf4j.LoggerFactory

class CompressionUtil {

  /**
   * Transient keeps the logger out of Java serialization, and lazy recreates it on first use after
   * deserialization.
   */
  @transient
  private lazy val logger = LoggerFactory.getLogger(getClass)

  /**
    * This routine creates a Tar file of input directory
    */
  @throws(classOf[FileNotFoundException])
  @throws(classOf[IOException])
  def createTar(directory: String, filename: String, absolute: Boolean): Unit = {
    logger.info(s"Creating Tar File $filename on directory $directory start")
    var taos: TarArchiveOutputStream = null

    try {
      val rootDir = new File(directory)
      val saveFile = new File(filename)
      taos = new TarArchiveOutputStream(new FileOutputStream(saveFile))
      // GNU long-name mode stores entry names longer than the 100-character tar header field. With
      // the library's default mode, such names make putArchiveEntry throw.
      taos.setLongFileMode(LONGFILE_GNU)
      // Root and current file start out equal, so getFileName measures every entry path from this
      // directory.
      recurseFiles(rootDir, rootDir, taos, absolute)
      // finish writes the end-of-archive records, which a reader needs to see where the archive
      // ends.
      taos.finish()
      taos.flush()
      taos.close()
      logger.info(s"Creating Tar File $filename on directory $directory end")
    }
    finally {
      // Closing again here covers the case where recurseFiles threw before the close above was
      // reached.
      try {
        if (null != taos)
          taos.close()
      }
      catch {
        case ioEx: IOException =>
      }
    }
  }

  /**
    * GZIps a File
    */
  @throws(classOf[FileNotFoundException])
  @throws(classOf[IOException])
  def gzip(path: String): Unit = {
    logger.info(s"gzip Path: $path start")
    val buf: Array[Byte] = new Array[Byte](2048)
    var in: java.io.BufferedInputStream = null
    var out: java.util.zip.GZIPOutputStream = null

    try {
      val src: File = new File(path)
      // The compressed copy is written next to the source under the same name plus ".gz", so
      // "a.csv" gives "a.csv.gz". The source file is left in place.
      val dst: File = new File(path + ".gz")

      in = new java.io.BufferedInputStream(new FileInputStream(src))
      out = new GZIPOutputStream(new FileOutputStream(dst))
      var n = in.read(buf)

      // read returns -1 at end of input, so any non-negative count, including 0, is copied and the
      // loop keeps going.
      while (n >= 0) {
        out.write(buf, 0, n)
        n = in.read(buf)
      }

      out.flush
      logger.info(s"gzip Path: $path end")
    }
    finally {
      try {
        if (null != in)
          in.close()
        // Closing the GZIPOutputStream writes the gzip trailer. Without it the .gz file cannot be
        // fully read back.
        if (null != out)
          out.close()
      }
      catch {
        case ioEx: IOException =>
      }
    }
  }

  /**
    * Gunzip input "compressed" path and writes the output to input "decompressed" path
    */
  @throws(classOf[FileNotFoundException])
  @throws(classOf[IOException])
  def gunZip(compressedFile: String, decompressedFile: String): Unit = {
    logger.info(s"Extracting Gzip File : $compressedFile to Path (or) File $decompressedFile")
    val buf: Array[Byte] = new Array[Byte](2048)
    var in: GZIPInputStream = null
    var out: FileOutputStream = null

    try {
      in = new GZIPInputStream(new FileInputStream(compressedFile))
      out = new FileOutputStream(decompressedFile)

      var bytes_read = in.read(buf)
      // The copy stops on the first read that returns 0 or -1.
      while ( bytes_read > 0 ) {
        out.write(buf, 0, bytes_read)
        bytes_read = in.read(buf)
      }
      logger.debug("File decompressed successfully.")
    }
    finally {
      try {
        if (null != in)
          in.close
        if (null != out)
          out.close
      }
      catch {
        case ioEx: IOException =>
      }
    }
  }

  /**
    * Extracts a tar file
    */
  @throws(classOf[IOException])
  @throws(classOf[FileNotFoundException])
  def extractTar(tarFile: String, directory: String): Unit = {
    logger.info(s"Extracting Tar File : $tarFile to Path (or) File $directory start")
    val buf: Array[Byte] = new Array[Byte](2048)
    val tarFileObj = new File(tarFile)
    val directoryFileObj = new File(directory)
    
    var in: TarArchiveInputStream = null

    try {
      var entry: TarArchiveEntry = null
      in = new TarArchiveInputStream(new FileInputStream(tarFileObj))

      entry = in.getNextTarEntry
      while (entry != null) {
        logger.debug("Extracting TarArchiveEntry start")
        // Directory entries are skipped. Directories are only created as parents of extracted
        // files, so an empty directory in the archive is not recreated.
        if (entry.isDirectory) ()
        else {
          // File
          val curFile: File = new File(directoryFileObj, entry.getName)
          // Entry names such as "../x" resolve outside the target directory. Such an entry aborts
          // the whole extraction with an IOException, and files already written stay on disk.
          if (!isInside(directoryFileObj, curFile)) {
            throw new IOException(s"Tar entry ${entry.getName} is outside of the target directory $directory")
          }
          val parent: File = curFile.getParentFile

          if (!parent.exists) {
            logger.debug(s"Creating parent directory:$directory}")
            parent.mkdirs
          }
          val out =
            new FileOutputStream(curFile)
          logger.debug(s"Extracting File : $curFile from Tar File $tarFile")
          try {
            // On a TarArchiveInputStream, read returns only the current entry's data and gives -1
            // at that entry's end. This lets the one stream serve each entry in turn.
            var bytes_read = in.read(buf)
            while ( bytes_read > 0 ) {
              out.write(buf, 0, bytes_read)
              bytes_read = in.read(buf)
            }
          }
          finally if (out != null) {
            try {
              out.close
            }
            catch {
              case ioEx: IOException =>
            }
          }
        }
        logger.debug("Extracting TarArchiveEntry end")
        // Advancing also skips any unread data of the current entry.
        entry = in.getNextTarEntry
      }
      logger.info(s"Extracting Tar File : $tarFile to Path (or) File $directory end")
    }
    finally {
      try {
        if (null != in)
          in.close
      }
      catch {
        case ioEx: IOException =>
      }
    }
  }

  /**
    * Deletes input "path"
    */
  @throws(classOf[FileNotFoundException])
  @throws(classOf[IOException])
  def delete(path: String): Unit = {
    delete(new File(path))
  }

  /**
    * Deletes input "file"
    */
  @throws(classOf[FileNotFoundException])
  @throws(classOf[IOException])
  def delete(file: File): Unit = {
    logger.info(s"Deleting File : ${file.getName} start")

    // A path that does not exist is logged as an error and reported with FileNotFoundException
    // instead of being ignored.
    if (file.exists) {
      if (file.isDirectory)
        // deleteDirectory removes the directory together with everything below it.
        FileUtils.deleteDirectory(file)
      else
        file.delete

      logger.debug("File:{0} is deleted successfully.", file)
      logger.info(s"Deleting File : ${file.getName} end")
    }
    else {
      val msg: String = s"Trying to Delete File : ${file.getName}, it doesn't Exist"

      logger.error(msg)
      throw new FileNotFoundException(msg)
    }
  }

  /**
    * It is a private routine used internally for recursively adding files to create a tar file
    */
  @throws(classOf[FileNotFoundException])
  @throws(classOf[IOException])
  private def recurseFiles(root: File, file: File, taos: TarArchiveOutputStream, absolute: Boolean): Unit = {
    logger.info(s"Recursive File Globbing Function, root : ${root.getName} file : ${file.getName}")

    if (file.isDirectory) {
      // Children are visited in listFiles order, which sets the order of entries in the archive.
      val files: Array[File] = file.listFiles
      for ( f <- files ) recurseFiles(root, f, taos, absolute)
    }
    else {
      // It's a file. Ignore tar files.
      if (!(file.getName.endsWith(".tar") || file.getName.endsWith(".TAR"))) {
        val fileName = getFileName(root, file, absolute)

        logger.debug(s"Creating a Tar Archive Entry : $fileName")
        val tae: TarArchiveEntry = new TarArchiveEntry(fileName)
        // The declared size must match the bytes written before closeArchiveEntry. The tar stream
        // rejects both short and excess writes.
        tae.setSize(file.length)
        tae.setName(fileName)
        taos.putArchiveEntry(tae)

        val fis = new FileInputStream(file)
        logger.debug(s"Adding file contents for File : $fileName")
        val buf: Array[Byte] = new Array[Byte](2048)
        try {
          var n = fis.read(buf)

          while (n >= 0) {
            taos.write(buf, 0, n)
            n = fis.read(buf)
          }
        }
        finally {
          fis.close()
        }
        // Closing the entry pads its data to the tar record boundary so the next header can
        // follow.
        taos.closeArchiveEntry
      }
    }
    logger.info("recurseFiles Function end")
  }

  /**
    * Tells whether file resolves to a location below the directory dir
    */
  private def isInside(dir: File, file: File): Boolean = {
    // Canonical paths resolve ".." and symbolic links. Path.startsWith compares whole name
    // elements, so /data/xy does not count as inside /data/x, while /data/x/a/b.txt does.
    val base = new File(dir, "").getCanonicalFile.toPath
    file.getCanonicalFile.toPath.startsWith(base)
  }

  /**
    * Name of the tar entry for file: its path below root, with a leading "/" when absolute
    */
  private def getFileName(root: File, file: File, absolute: Boolean): String = {
    // With absolute, root /data/x and file /data/x/a/b.txt give "/a/b.txt"; when root is the file
    // itself, only its last "/" segment is used. Otherwise the path is relative, "a/b.txt", and a
    // root that is itself a file gives its bare name.
    if (absolute) {
      if (root.getAbsolutePath == file.getAbsolutePath) {
        file.getAbsolutePath.substring(file.getAbsolutePath.lastIndexOf("/") + 1)
      }
      else {
        file.getAbsolutePath.substring(root.getAbsolutePath.length)
      }
    }
    else if (root.getAbsolutePath == file.getAbsolutePath) file.getName
    else root.toPath.relativize(file.toPath).toString
  }
}

object CompressionUtil {
  /**
   * Lets callers write CompressionUtil() to get a new instance. No state is shared between
   * instances.
   */
  def apply(): CompressionUtil = {
    new CompressionUtil()
  }
}
