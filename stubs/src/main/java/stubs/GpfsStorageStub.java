// Stand-in for the GPFS storage that 009_spark's gpfsSave and gpfsLoad call: an in-memory server
// on the JDK's HTTPS server. PUT /tenant/data/<path> keeps the body under its path; GET answers
// the body last put there, or 404. Settings: stub.gpfs.port (8443), stub.gpfs.keystore and
// stub.gpfs.keystorePassword (a PKCS12 key store holding the server's key and certificate).
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GpfsStorageStub {

  public static void main(String[] args) throws Exception {
    HttpsServer server = start(Integer.getInteger("stub.gpfs.port", 8443),
        System.getProperty("stub.gpfs.keystore"), System.getProperty("stub.gpfs.keystorePassword"));
    System.out.println("GPFS storage stand-in on https://127.0.0.1:" + server.getAddress().getPort() + "/tenant/data/");
  }

  /** An HTTPS server on 127.0.0.1 (a free port for 0) with the key and certificate of a PKCS12 key store. */
  public static HttpsServer httpsServer(int port, String keystore, String password) throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keystore)) {
      ks.load(in, password.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, password.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    return server;
  }

  public static HttpsServer start(int port, String keystore, String password) throws Exception {
    Map<String, byte[]> files = new ConcurrentHashMap<>();
    HttpsServer server = httpsServer(port, keystore, password);
    server.createContext("/tenant/data/", ex -> {
      String path = ex.getRequestURI().getPath().substring("/tenant/data/".length());
      byte[] body;
      int status = 200;
      if ("PUT".equals(ex.getRequestMethod())) {
        try (InputStream in = ex.getRequestBody()) {
          files.put(path, in.readAllBytes());
        }
        body = new byte[0];
      } else if ("GET".equals(ex.getRequestMethod()) && files.containsKey(path)) {
        body = files.get(path);
      } else {
        status = "GET".equals(ex.getRequestMethod()) ? 404 : 405;
        body = new byte[0];
      }
      ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server;
  }
}
