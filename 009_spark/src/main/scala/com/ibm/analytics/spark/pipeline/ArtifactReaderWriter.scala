/*
 * Saves and restores a Java-serializable object in one of three ways: a local file, a git client
 * service reached by JSON POSTs, or a storage endpoint reached by basic-authenticated PUT and GET.
 * PipelineWriter wraps the object to write, and PipelineReader[T] casts what it reads back to T.
 * The git route Base64-encodes the serialized bytes so they fit inside a JSON string, while the
 * file and storage routes move the raw bytes. Each call builds its own HTTP client and shuts its
 * connection manager down in a finally block. Because both URLs are defs, their system properties
 * are read again on every call.
 */
package com.ibm.analytics.spark.pipeline

import org.apache.http.client.methods.{HttpGet, HttpPut, HttpPost}
import java.io._
import java.util.Base64
import org.apache.http.client.HttpClient
import org.apache.http.impl.client.DefaultHttpClient
import javax.net.ssl.SSLContext
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.scheme.SchemeRegistry
import org.apache.http.conn.ClientConnectionManager
import org.apache.http.impl.conn.SingleClientConnManager
import org.apache.http.entity.{StringEntity, ByteArrayEntity}
import org.apache.http.auth.UsernamePasswordCredentials
import org.apache.http.impl.auth.BasicScheme

object ArtifactReaderWriter {

  // Where the git client service and the GPFS storage are reached; system properties point them
  // at another host, such as the stand-ins under stubs/. A GPFS URL with no port goes to 443.
  private[pipeline] def gitServiceUrl: String = sys.props.getOrElse("gitClientService.url", "http://203.0.113.1:13100/gitClientService")
  private[pipeline] def gpfsUrl: String = sys.props.getOrElse("gpfs.url", "https://storage.example/tenant/data/")
  
  @SerialVersionUID(110L)
  private[pipeline] class PipelineWriter(instance: Serializable) extends Serializable {
    
    /**
     * Only overwrite sets this and nothing resets it, so after one call to overwrite every later
     * save on this writer replaces an existing file.
     */
    private var shouldOverwrite: Boolean = false
    
    /**
     * Overwrites if the file already exists.
     */
    def overwrite: this.type = {
      this.shouldOverwrite = true
      this
    }
    
    /**
     * An existing path raises IOException unless overwrite was called first, in which case the
     * file is deleted before the new stream opens. The stream is closed even if writeObject
     * throws.
     */
    def save(path: String): Unit = {
      val file = new File(path)
      if (file.exists()) {
        if (shouldOverwrite) {
          file.delete()
        } else {
          throw new IOException(s"Path $path already exists. Please use writer.overwrite().save(path) to overwrite it.")
        }
      }
      val oos = new ObjectOutputStream(new FileOutputStream(path))
      try oos.writeObject(instance) finally oos.close()
    }
    
    /**
     * Sends the Base64 text as fileContent to the service's /save endpoint. The response is only
     * printed, so a failing status does not raise an error here, unlike saveGpfs.
     */
    def gitSave(gitPath: String): Unit = {

      val post = new HttpPost(gitServiceUrl + "/save")
      post.setHeader("Content-type", "application/json")
      val fileContent = serialize(instance)
      // escape the path so it stays a single JSON string value
      val filePath = String.valueOf(gitPath).replace("\\", "\\\\").replace("\"", "\\\"")
      // The Base64 alphabet has no quote or backslash, so fileContent can go into the JSON without
      // the escaping that filePath needs.
      val json = s"""{
                   "filePath" : "$filePath",
                   "fileContent" : "$fileContent",
                   "userCommitMessage" : "pipeline artifact"
                   }"""
      post.setEntity(new StringEntity(json))
      val client = new DefaultHttpClient()
      try {
        val response = client.execute(post)
        print(response.toString())
      } finally client.getConnectionManager().shutdown()

    }

    // Java-serializes the object and returns it Base64-encoded
    private def serialize(o: Serializable): String = {
      val bo = new ByteArrayOutputStream()
      val so = new ObjectOutputStream(bo)
      so.writeObject(o)

      new String(Base64.getEncoder().encode(bo.toByteArray()))
    }

    /**
     * Uploads the raw serialized bytes, with no Base64. gpfspath is appended as is, so a gpfsUrl
     * ending in / plus models/p1 gives .../models/p1.
     */
    def saveGpfs(gpfspath: String): Unit = {
      val bos = new ByteArrayOutputStream
      val os = new ObjectOutputStream(bos)
      os.writeObject(instance)
      
      val username = "YOUR_USERNAME"
      val password = "YOUR_PASSWORD"
      val creds = new UsernamePasswordCredentials(username, password)
      
      val put = new HttpPut(gpfsUrl + gpfspath)
      put.addHeader("X-Spark-service-instance-id", "YOUR_SERVICE_INSTANCE_ID")
      put.setEntity(new ByteArrayEntity(bos.toByteArray()))
      // BasicScheme.authenticate turns the credentials into an Authorization header.
      put.addHeader(new BasicScheme().authenticate(creds, put))
      val client = getHttpClient
      try {
        // A status outside 200..299 raises IOException: 201 passes and 404 fails.
        val status = client.execute(put).getStatusLine().getStatusCode()
        if (status < 200 || status >= 300) {
          throw new IOException("Model upload returned HTTP status " + status)
        }
      } finally client.getConnectionManager().shutdown()
    }
  }

  @SerialVersionUID(111L)
  private[pipeline] class PipelineReader[T] extends Serializable {

    /**
     * Because of erasure, asInstanceOf[T] is unchecked, so an object of the wrong type only shows
     * up as a ClassCastException where the caller uses the result.
     */
    def load(path: String): T = {
      val ois = new ObjectInputStream(new FileInputStream(path))
      val pipeline = try ois.readObject() finally ois.close()
      pipeline.asInstanceOf[T]
    }
    
    /**
     * Asks /read for gitPath at revision HEAD and expects the whole response body to be the Base64
     * text that gitSave wrote. The status is not checked, so an error body fails in decoding or in
     * deserialization instead.
     */
    def gitLoad(gitPath: String): T = {

      val post = new HttpPost(gitServiceUrl + "/read")
      post.setHeader("Content-type", "application/json")
      // escape the path so it stays a single JSON string value
      val filePath = String.valueOf(gitPath).replace("\\", "\\\\").replace("\"", "\\\"")
      val json = s"""{
                   "revisionSpec":"HEAD",
                   "filePath" : "$filePath"
                   }"""
      post.setEntity(new StringEntity(json))
      val client = new DefaultHttpClient()
      try {
        val response = client.execute(post)
        val x = org.apache.http.util.EntityUtils.toString(response.getEntity())
        deserialize(x)
      } finally client.getConnectionManager().shutdown()
    }
    
    // decodes Base64 and Java-deserializes the result
    private def deserialize[A](s: String): A = {
      // The basic decoder throws IllegalArgumentException on any character outside its alphabet,
      // including line breaks.
      val bytes = Base64.getDecoder().decode(s.getBytes)
      val bi = new ByteArrayInputStream(bytes)
      val si = new ObjectInputStream(bi)

      si.readObject().asInstanceOf[A]

    }

    /**
     * Feeds the response body straight into an ObjectInputStream, so the endpoint must return the
     * raw bytes that saveGpfs uploaded.
     */
    def loadGpfs(gpfspath: String): T = {
      val username = "YOUR_USERNAME"
      val password = "YOUR_PASSWORD"
      val creds = new UsernamePasswordCredentials(username, password)
      
      val get = new HttpGet(gpfsUrl + gpfspath)
      get.addHeader("X-Spark-service-instance-id", "YOUR_SERVICE_INSTANCE_ID")
      get.addHeader(new BasicScheme().authenticate(creds, get))
      val client = getHttpClient
      try {
        val r = client.execute(get)
        val entity = r.getEntity()
        val si = new ObjectInputStream(entity.getContent())
        try si.readObject().asInstanceOf[T] finally si.close()
      } finally client.getConnectionManager().shutdown()
    }
  }
  
  // client that only registers an HTTPS scheme on port 443
  private[ArtifactReaderWriter] def getHttpClient: HttpClient = {
    var sslContext: SSLContext = null
    try {
      sslContext = SSLContext.getInstance("SSL")
    } catch {
      case ex: java.security.NoSuchAlgorithmException => {
        ex.printStackTrace()
      }
    }

    // If getInstance failed, the exception is only printed, and Scala's assert then throws
    // AssertionError unless assertions were elided at compile time.
    assert(sslContext != null)
    try {
      // Null key and trust managers make init fall back to the JVM defaults.
      sslContext.init(null, null, new java.security.SecureRandom())
    } catch {
      case e: java.security.KeyManagementException => {
        e.printStackTrace()
      }
    }

    val sf: org.apache.http.conn.ssl.SSLSocketFactory = new org.apache.http.conn.ssl.SSLSocketFactory(sslContext)
    val httpsScheme: Scheme = new Scheme("https", 443, sf)
    val schemeRegistry: SchemeRegistry = new SchemeRegistry()
    schemeRegistry.register(httpsScheme)
    val cm: ClientConnectionManager = new SingleClientConnManager(schemeRegistry)
    return new DefaultHttpClient(cm)

  }

}
