/*
 * Uploads and downloads a Spark PipelineModel as Java-serialized bytes over basic-authenticated
 * HTTPS, using the base URL from ArtifactReaderWriter.gpfsUrl. Both calls take a fresh client from
 * getHttpClient and shut its connection manager down in a finally block, so no client outlives a
 * call. The byte format is the same as PipelineWriter.saveGpfs and PipelineReader.loadGpfs, so a
 * model stored by one can be read by the other.
 */
package com.ibm.analytics.spark.pipeline

import org.apache.spark.ml.PipelineModel
import java.io.ObjectOutputStream
import java.io.ByteArrayOutputStream
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpPut
import org.apache.http.impl.client.DefaultHttpClient
import javax.net.ssl.SSLContext
import org.apache.http.conn.scheme.Scheme
import org.apache.http.conn.scheme.SchemeRegistry
import org.apache.http.conn.ClientConnectionManager
import org.apache.http.impl.conn.SingleClientConnManager
import org.apache.http.entity.ByteArrayEntity
import java.io.ObjectInputStream
import org.apache.http.client.methods.HttpGet
import org.apache.http.auth.UsernamePasswordCredentials
import org.apache.http.impl.auth.BasicScheme

object PipelineModelUtil {
  /**
   * Serializes the whole model in memory before sending. A status outside 200..299, such as 500,
   * becomes IOException.
   */
  def saveModelGpfs(modelobj: PipelineModel, gpfspath: String): Unit = {
    val bos = new ByteArrayOutputStream
    val os = new ObjectOutputStream(bos)
    os.writeObject(modelobj)
    
    val username = "YOUR_USERNAME"
    val password = "YOUR_PASSWORD"
    val creds = new UsernamePasswordCredentials(username, password)
    
    // gpfsUrl is a def, so a gpfs.url property set after startup still takes effect here.
    val put = new HttpPut(ArtifactReaderWriter.gpfsUrl + gpfspath)
    put.addHeader("X-Spark-service-instance-id", "YOUR_SERVICE_INSTANCE_ID")
    put.setEntity(new ByteArrayEntity(bos.toByteArray()))
    put.addHeader(new BasicScheme().authenticate(creds, put))
    val client = getHttpClient
    try {
      val r = client.execute(put)
      val status = r.getStatusLine().getStatusCode()
      if (status < 200 || status >= 300) {
        throw new java.io.IOException("Model upload returned HTTP status " + status)
      }
    } finally {
      client.getConnectionManager().shutdown()
    }
  }

  /**
   * The cast targets a concrete class, so unlike PipelineReader[T] a different object type fails
   * right here with ClassCastException. The HTTP status is not checked before reading.
   */
  def loadGpfs(gpfspath: String): PipelineModel = {
    val username = "YOUR_USERNAME"
    val password = "YOUR_PASSWORD"
    val creds = new UsernamePasswordCredentials(username, password)
    val get = new HttpGet(ArtifactReaderWriter.gpfsUrl + gpfspath)
    get.addHeader("X-Spark-service-instance-id", "YOUR_SERVICE_INSTANCE_ID")
    get.addHeader(new BasicScheme().authenticate(creds, get))
    val client = getHttpClient
    try {
      val r = client.execute(get)
      val entity = r.getEntity()
      val si = new ObjectInputStream(entity.getContent())
      try si.readObject().asInstanceOf[PipelineModel] finally si.close()
    } finally {
      client.getConnectionManager().shutdown()
    }
  }

  // client that only registers an HTTPS scheme on port 443
  def getHttpClient: HttpClient = {
    // Same construction as the private client in ArtifactReaderWriter, but public, so code outside
    // this package can call it.
    var sslContext: SSLContext = null
    try {
      sslContext = SSLContext.getInstance("SSL")
    } catch {
      case ex: java.security.NoSuchAlgorithmException => {
        ex.printStackTrace()
      }
    }

    assert(sslContext != null)
    try {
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
