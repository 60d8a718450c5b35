package stubs

import java.nio.file.Files

import org.junit.Assert.assertEquals

/** Key stores for the tests' HTTPS stand-ins, made with the JDK's keytool. */
object SelfSignedKeystore {

  /** A new PKCS12 key store, password "changeit", with a key and a self-signed certificate for 127.0.0.1. */
  def create(alias: String): String = {
    val keystore = Files.createTempDirectory(alias).resolve(alias + ".p12").toString
    val keytool = new ProcessBuilder(sys.props("java.home") + "/bin/keytool", "-genkeypair",
      "-alias", alias, "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
      "-validity", "1", "-storetype", "PKCS12", "-keystore", keystore, "-storepass", "changeit")
      .inheritIO().start()
    assertEquals(0, keytool.waitFor())
    keystore
  }
}
