/*
 * Runs the system Java compiler in process with OpenMetadataAnnotationProcessor, on real sources
 * and on sources held in memory. compile writes classes and generated sources into fresh temporary
 * folders. It returns the class folder, the compiler's success flag and the joined diagnostics.
 * The first test compiles the javamodel package, checks for the generated factory, package class,
 * implementation classes and package list, and then creates instances through a URLClassLoader
 * over the output. The second compiles two interfaces whose reverse references disagree and
 * expects an error.
 */
package com.ibm.analytics.oms.annotations.processor

import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import javax.tools.{DiagnosticCollector, JavaFileObject, SimpleJavaFileObject, ToolProvider}

import scala.collection.JavaConverters._

import com.ibm.analytics.oms.impl.util.Utils
import com.ibm.analytics.oms.instance.IOMInstance
import com.ibm.analytics.oms.model.OMTypeId
import org.junit.Assert._
import org.junit.Test

class OpenMetadataAnnotationProcessorTest {
  /**
   * The jar or folder that holds IOMInstance, used as the compile class path so the annotations
   * and model types resolve.
   */
  private val classPath = new File(classOf[IOMInstance].getProtectionDomain.getCodeSource.getLocation.toURI).getPath

  /** Compiles the sources with the processor; returns the class output folder and the diagnostics. */
  private def compile(sources: Seq[JavaFileObject]): (File, Boolean, String) = {
    // Classes go to out (-d), and sources the processor generates go to gen (-s).
    val out = Files.createTempDirectory("oms-classes").toFile
    val gen = Files.createTempDirectory("oms-sources").toFile
    val compiler = ToolProvider.getSystemJavaCompiler
    val diagnostics = new DiagnosticCollector[JavaFileObject]
    val options = Seq("-classpath", classPath, "-d", out.getPath, "-s", gen.getPath)
    // A null writer, file manager and class list select System.err, the standard file manager and
    // no extra classes for annotation processing.
    val task = compiler.getTask(null, null, diagnostics, options.asJava, null, sources.asJava)
    // Processors set here are the only ones run, with no lookup of others on the class path.
    task.setProcessors(Seq(new OpenMetadataAnnotationProcessor).asJava)
    val ok = task.call()
    (out, ok, diagnostics.getDiagnostics.asScala.map(_.getMessage(null)).mkString("\n"))
  }

  /**
   * Returns a source that the compiler reads from the given string, not from disk.
   */
  private def source(name: String, code: String): JavaFileObject =
    // The URI comes from the class name, so m.A becomes m/A.java.
    new SimpleJavaFileObject(new File(name.replace('.', '/') + ".java").toURI, JavaFileObject.Kind.SOURCE) {
      override def getCharContent(ignoreEncodingErrors: Boolean): CharSequence = code
    }

  @Test def generatesTheModelAndCreatesInstancesThroughItsFactory(): Unit = {
    // A relative path, so the test depends on the working directory being the project root.
    val dir = new File("004_oms/src/main/java/com/ibm/analytics/oms/javamodel")
    val fm = ToolProvider.getSystemJavaCompiler.getStandardFileManager(null, null, null)
    // Every file in the javamodel folder is compiled in one task.
    val (out, ok, messages) = compile(fm.getJavaFileObjects(dir.listFiles(): _*).asScala.toSeq)
    assertTrue(messages, ok)
    val pkg = new File(out, "com/ibm/analytics/oms/javamodel")
    for (cls <- Seq("JavamodelFactory", "JavamodelPackage", "impl/ProcessImpl", "impl/DataSetImpl"))
      assertTrue(cls, new File(pkg, cls + ".class").isFile)
    assertTrue(new File(out, "com/ibm/analytics/oms/model/impl/packageList.properties").isFile)

    // Its parent is the test's loader, so the model interfaces resolve to the same classes the
    // test uses.
    val loader = new URLClassLoader(Array(out.toURI.toURL), getClass.getClassLoader)
    val previous = Thread.currentThread.getContextClassLoader
    // createModeledInstance runs while the new loader is the context loader; the previous loader
    // is restored in finally.
    Thread.currentThread.setContextClassLoader(loader)
    try {
      val process = Utils.createModeledInstance(new OMTypeId(null, "javamodel", "Process"))
      assertEquals("com.ibm.analytics.oms.javamodel.impl.ProcessImpl", process.getClass.getName)
      process.set("name", "load")
      assertEquals("javamodel::Process", process.getType.getTypeId.toString)
      assertEquals("load", process.getClass.getMethod("getName").invoke(process))
      // An unknown type name, and a known name under another package, both yield null.
      assertNull(Utils.createModeledInstance(new OMTypeId(null, "javamodel", "Unknown")))
      assertNull(Utils.createModeledInstance(new OMTypeId(null, "other", "Process")))
    } finally Thread.currentThread.setContextClassLoader(previous)
  }

  @Test def rejectsAReverseReferenceThatDoesNotPointBack(): Unit = {
    val header = "package m; import com.ibm.analytics.oms.annotations.*; import com.ibm.analytics.oms.instance.IOMInstance;\n"
    // A.getItem names owner as its reverse reference, but B.getOwner names "other" instead of
    // item, so the pair does not point back to each other.
    val a = source("m.A", header + "@OmsClass public interface A extends IOMInstance {" +
      " @OmsReferenceGetter(reverseReferenceName=\"owner\") B getItem(); }")
    val b = source("m.B", header + "@OmsClass public interface B extends IOMInstance {" +
      " @OmsReferenceGetter(reverseReferenceName=\"other\") A getOwner(); }")
    val (_, ok, messages) = compile(Seq(a, b))
    assertFalse(ok)
    assertTrue(messages, messages.contains("does not set its reverse reference to item"))
  }
}
