package com.ibm.analytics.ngp.util

import java.io._
import java.util.zip.{GZIPInputStream, GZIPOutputStream}

import org.apache.commons.compress.archivers.tar.{TarArchiveEntry, TarArchiveInputStream, TarArchiveOutputStream}
import org.apache.commons.io.FileUtils
import org.slf4j.LoggerFactory

class CompressionUtil {
  /**
   * Excluded from Java serialization and built again on first use.
   */
  @transient lazy private val logger = LoggerFactory.getLogger(getClass)

  /**
   * Creates a Tar File
   *
   * @param directory Name of Directory, that need to be Tarred
   * @param filename Name of the Tar File, that will be created
   * @param absolute Flag that indicates whether to store the absolute path of the file name or relative path to the file
   *                 in the TarArchiveEntry
   * @throws FileNotFoundException If the directory is not present
   * @throws IOException           If there is an error in to create a Tar file
   */
  @throws[FileNotFoundException]
  @throws[IOException]
  def createTar(directory: String, filename: String, absolute: Boolean) {
    logger.info("Creating Tar File " + filename + " on directory " + directory + " start")
    var taos: TarArchiveOutputStream = null
    try {
      val rootDir: File = new File(directory)
      val saveFile: File = new File(filename)
      taos = new TarArchiveOutputStream(new FileOutputStream(saveFile))
      // GNU long-file mode stores entry names longer than 100 characters in extra header records;
      // the library's default mode throws on such names instead.
      taos.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU)
      recurseFiles(rootDir, rootDir, taos, absolute)
      // finish writes the end-of-archive blocks that readers need to find the end of the archive.
      taos.finish
      taos.flush
      taos.close
      logger.info("Creating Tar File " + filename + " on directory " + directory + " end")
    }
    finally {
      try {
        if (null != taos) {
          // Runs again after a successful close; the real purpose is closing the stream when the
          // try block threw.
          taos.close
        }
      }
      catch {
        // Close failures are swallowed so they never replace an exception thrown from the try
        // block.
        case ioEx: IOException => {
        }
      }
    }
  }

  /**
   * gzip a file into .gz format
   * It creates a new compressed file with .gz extension next to the original file
   *
   * @param path Name with complete path of the file to be compressed
   * @throws FileNotFoundException If the file is not present
   * @throws IOException           If there is an error in compressing the file
   */
  @throws[FileNotFoundException]
  @throws[IOException]
  def gzip(path: String) {
    logger.info("gzip Path: " + path + " start")
    val buf: Array[Byte] = new Array[Byte](2048)
    var in: BufferedInputStream = null
    var out: GZIPOutputStream = null
    try {
      val src: File = new File(path)
      // The source file is kept; an existing file with the .gz name is overwritten.
      val dst: File = new File(path + ".gz")
      in = new BufferedInputStream(new FileInputStream(src))
      out = new GZIPOutputStream(new FileOutputStream(dst))
      var n: Int = in.read(buf)
      while (n >= 0) {
        out.write(buf, 0, n)
        n = in.read(buf)
      }
      out.flush
      // Closing the gzip stream writes its trailer, so the .gz file is only complete after this.
      out.close
      logger.info("gzip Path: " + path + " end")
    }
    finally {
      try {
        if (in != null) {
          in.close
        }
        if (out != null) {
          // Runs again after a successful close; the real purpose is closing the stream when the
          // try block threw.
          out.close
        }
      }
      catch {
        case ioEx: IOException => {
        }
      }
    }
  }

  /**
   * Decompresses a file.
   * It extracts the content of compressedFile into decompressedFile
   *
   * @param compressedFile   Name with complete path of the file to be decompressed
   * @param decompressedFile Name of the file to which the compressed content is to be written
   * @throws FileNotFoundException If the compressedFile is not present
   * @throws IOException           If there is an error in decompression
   */
  @throws[FileNotFoundException]
  @throws[IOException]
  def gunZip(compressedFile: String, decompressedFile: String) {
    logger.info("Extracting Gzip File : " + compressedFile + " to Path (or) File " + decompressedFile)
    val buf: Array[Byte] = new Array[Byte](2048)
    var in: GZIPInputStream = null
    var out: FileOutputStream = null
    try {
      in = new GZIPInputStream(new FileInputStream(compressedFile))
      // An existing decompressedFile is truncated and overwritten.
      out = new FileOutputStream(decompressedFile)
      var bytesRead: Int = in.read(buf)
      while (bytesRead > 0) {
        out.write(buf, 0, bytesRead)
        bytesRead = in.read(buf)
      }
      logger.debug("File decompressed successfully.")
    }
    finally {
      try {
        if (in != null) {
          in.close
        }
        if (out != null) {
          out.close
        }
      }
      catch {
        case ioEx: IOException => {
        }
      }
    }
  }

  /**
   * Extracts Tar File
   *
   * @param tarFile   File name of the Tar File with complete path
   * @param directory Directory to which the tar to be extracted
   * @throws FileNotFoundException If the tarFile is not available
   * @throws IOException           If there is an error in Tar File Extraction
   */
  @throws[IOException]
  @throws[FileNotFoundException]
  def extractTar(tarFile: String, directory: String) {
    logger.info("Extracting Tar File : " + tarFile + " to Path (or) File " + directory + " start")
    val buf: Array[Byte] = new Array[Byte](2048)
    val tarFileObj: File = new File(tarFile)
    val directoryFileObj: File = new File(directory)
    var in: TarArchiveInputStream = null
    try {
      in = new TarArchiveInputStream(new FileInputStream(tarFileObj))
      var done: Boolean = false
      while (!done) {
        val entry: TarArchiveEntry = in.getNextTarEntry
        if (null != entry) {
          logger.debug("Extracting TarArchiveEntry start")
          if (!entry.isDirectory) {
            // Directory entries are skipped; the directories a file needs are created from its
            // parent path below, so empty directories are not recreated.
            val curFile: File = new File(directoryFileObj, entry.getName)
            // Refuse entries that would be written outside the target directory
            if (!curFile.getCanonicalPath.startsWith(directoryFileObj.getCanonicalPath + File.separator)) {
              throw new IOException("Tar entry is outside of the target directory: " + entry.getName)
            }
            val parent: File = curFile.getParentFile
            if (!parent.exists) {
              logger.debug("Creating parent directory:" + directory + "}")
              parent.mkdirs
            }
            val out: OutputStream = new FileOutputStream(curFile)
            logger.debug("Extracting File : " + curFile + " from Tar File " + tarFile)
            try {
              // The tar stream reads only the current entry's bytes and reports end of data at the
              // entry's end.
              var bytesRead: Int = in.read(buf)
              while (bytesRead > 0) {
                out.write(buf, 0, bytesRead)
                bytesRead = in.read(buf)
              }
            }
            finally {
              try {
                if (null != out) {
                  out.close()
                }
              }
              catch {
                case ioEx: IOException => {
                }
              }
            }
          }
          logger.debug("Extracting TarArchiveEntry end")
        }
        else {
          logger.info("Extracting Tar File : " + tarFile + " to Path (or) File " + directory + " end")
          // getNextTarEntry returns null once the last entry has been read.
          done = true
        }
      }
    }
    finally {
      try {
        if (null != in) {
          in.close
        }
      }
      catch {
        case ioEx: IOException => {
        }
      }
    }
  }

  /**
   * Deletes a File or Directory and its sub-directories
   *
   * @param path of the file or directory to be deleted
   * @throws FileNotFoundException If the File or Directory not Present
   * @throws IOException           If there is an error in Deletion
   */
  @throws[FileNotFoundException]
  @throws[IOException]
  def delete(path: String) {
    delete(new File(path))
  }

  /**
   * Deletes a File or Directory and its sub-directories
   *
   * @param file File Handle of the file or directory to be deleted
   * @throws FileNotFoundException If the File or Directory not Present
   * @throws IOException           If there is an error in Deletion
   */
  @throws[FileNotFoundException]
  @throws[IOException]
  def delete(file: File) {
    logger.info("Deleting File : " + file.getName + " start")
    if (file.exists) {
      if (file.isDirectory) {
        // Removes the directory together with everything below it.
        FileUtils.deleteDirectory(file)
      }
      else {
        file.delete
      }
      logger.debug("File:{0} is deleted successfully.", Array[AnyRef](file): _*)
    }
    else {
      val msg = "Trying to Delete File : " + file.getName + ", it doesn't Exist"
      logger.error(msg)
      // A missing path is an error, not a silent no-op.
      throw new FileNotFoundException(msg)
    }
    logger.info("Deleting File : " + file.getName + " end")
  }

  /**
   * Method is used to compress files into a tar file format
   *
   * @param root     Root directory of the archive
   * @param file     File or directory to be added
   * @param taos     tar output stream
   * @param absolute if true, absolute path(s) are used otherwise relative
   **/
  @throws[FileNotFoundException]
  @throws[IOException]
  private def recurseFiles(root: File, file: File, taos: TarArchiveOutputStream, absolute: Boolean) {
    logger.info("Recursive File Globbing Function, root : " + root.getName + " file : " + file.getName)
    // Only regular files become entries; directories are walked but get no entry of their own, so
    // empty directories are not stored.
    if (file.isDirectory) file.listFiles.foreach(recurseFiles(root, _, taos, absolute)) else {
      // Any file ending in .tar or .TAR is left out, so a tar being written into the same
      // directory tree is never added to itself.
      if (!file.getName.endsWith(".tar") && !file.getName.endsWith(".TAR")) {
        val fileName: String = getFileName(root, file, absolute)
        logger.debug("Creating a Tar Archive Entry : " + fileName)
        val tae = new TarArchiveEntry(fileName)
        // The size goes into the entry header, so it must be set before putArchiveEntry, and
        // exactly that many bytes must be written before closeArchiveEntry or the library throws.
        tae.setSize(file.length)
        tae.setName(fileName)
        taos.putArchiveEntry(tae)
        val fis: FileInputStream = new FileInputStream(file)
        logger.debug("Adding file contents for File : " + fileName)
        try {
          val buf: Array[Byte] = new Array[Byte](2048)
          var n: Int = fis.read(buf)
          while (n >= 0) {
            taos.write(buf, 0, n)
            n = fis.read(buf)
          }
        }
        finally {
          fis.close()
        }
        taos.closeArchiveEntry
      }
    }
    logger.info("recurseFiles Function end")
  }

  // Entry name: the path below root, with a leading separator when absolute
  private def getFileName(root: File, file: File, absolute: Boolean): String = {
    if (absolute) {
      if (root.getAbsolutePath.equals(file.getAbsolutePath)) {
        // Root is itself a file here, so the entry is the last path segment, e.g. root
        // "/data/a.txt" gives "a.txt".
        file.getAbsolutePath.substring(file.getAbsolutePath.lastIndexOf("/") + 1)
      } else {
        // Root prefix is cut but the separator after it stays, e.g. root "/data" and file
        // "/data/x/y.txt" give "/x/y.txt".
        file.getAbsolutePath.substring(root.getAbsolutePath.length)
      }
    } else {
      // Relative to root, e.g. root "/data" and file "/data/x/y.txt" give "x/y.txt"; a root that
      // is itself a file gives its bare name.
      if (root.getAbsolutePath.equals(file.getAbsolutePath)) file.getName
      else root.toPath.relativize(file.toPath).toString
    }
  }
}

object CompressionUtil {
  def apply(): CompressionUtil = new CompressionUtil()
}
