/*
 * Round-trips a folder through CompressionUtil's tar, gzip, gunzip, extract and delete steps
 * inside a temporary work folder. It also checks that extraction keeps nested and same-named paths
 * apart and refuses an entry whose path leaves the target.
 */
package com.ibm.analytics.ngp.util

import java.io.{File, FileNotFoundException, FileOutputStream, IOException}
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path}

import org.apache.commons.compress.archivers.tar.{TarArchiveEntry, TarArchiveOutputStream}
import org.junit.Assert._
import org.junit.Test

class CompressionUtilTest {
  private val util = CompressionUtil()
  /**
   * JUnit makes a new instance per test, so each test has its own work folder.
   */
  private val work = Files.createTempDirectory("compression")

  private def write(path: Path, text: String): Unit = {
    Files.createDirectories(path.getParent)
    Files.write(path, text.getBytes(UTF_8))
  }

  @Test
  def tarGzipAndBack(): Unit = {
    val source = work.resolve("source")
    write(source.resolve("a.txt"), "alpha")
    write(source.resolve("deep/er/b.txt"), "beta")
    val tar = work.resolve("out.tar").toString
    util.createTar(source.toString, tar, true)
    util.gzip(tar)
    // The plain tar is deleted, so the one extracted later can only come from gunzipping
    // out.tar.gz.
    util.delete(tar)
    util.gunZip(tar + ".gz", tar)
    val target = work.resolve("target")
    util.extractTar(tar, target.toString)
    assertEquals("alpha", new String(Files.readAllBytes(target.resolve("a.txt")), UTF_8))
    assertEquals("beta", new String(Files.readAllBytes(target.resolve("deep/er/b.txt")), UTF_8))
    util.delete(target.toString)
    assertFalse(Files.exists(target))
    // Deleting the now missing folder must throw FileNotFoundException.
    try { util.delete(target.toString); fail("deleted a missing folder") }
    catch { case _: FileNotFoundException => }
  }

  @Test
  def aRelativeTarKeepsSameNamedFilesInTheirFolders(): Unit = {
    val source = work.resolve("relative")
    write(source.resolve("x/data.txt"), "x")
    write(source.resolve("y/data.txt"), "y")
    val tar = work.resolve("relative.tar").toString
    util.createTar(source.toString, tar, false)
    val target = work.resolve("relative-out")
    util.extractTar(tar, target.toString)
    // The two files named data.txt in x and y come back apart, each with its own text.
    assertEquals(Seq("x", "y"), Seq("x", "y").map(d => new String(Files.readAllBytes(target.resolve(d + "/data.txt")), UTF_8)))
  }

  @Test(expected = classOf[IOException])
  def extractTarRefusesAnEntryOutsideTheTarget(): Unit = {
    val tar = work.resolve("escape.tar").toFile
    val out = new TarArchiveOutputStream(new FileOutputStream(tar))
    // The entry climbs out of the target with "..". Its size of 1 matches the single byte written,
    // and extraction must throw IOException.
    val entry = new TarArchiveEntry("../target-sibling/x.txt")
    entry.setSize(1)
    out.putArchiveEntry(entry)
    out.write('x')
    out.closeArchiveEntry()
    out.close()
    util.extractTar(tar.toString, work.resolve("target").toString)
  }
}
