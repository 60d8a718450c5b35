// Stand-in for the git client service that 009_spark's gitSave and gitLoad call: an in-memory
// server on the JDK's HTTP server. POST <base>/save {"filePath", "fileContent", ...} keeps the
// content under its path; POST <base>/read {"filePath", ...} answers the last content saved there,
// or 404. Port: setting stub.git.port (13100).
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GitClientServiceStub {

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.getInteger("stub.git.port", 13100));
    System.out.println("git client service stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/gitClientService");
  }

  public static HttpServer start(int port) throws IOException {
    Map<String, String> files = new ConcurrentHashMap<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/gitClientService/save", ex -> {
      JsonObject request = readJson(ex);
      files.put(request.get("filePath").getAsString(), request.get("fileContent").getAsString());
      reply(ex, 200, "saved " + request.get("filePath").getAsString());
    });
    server.createContext("/gitClientService/read", ex -> {
      String path = readJson(ex).get("filePath").getAsString();
      String content = files.get(path);
      if (content == null) reply(ex, 404, "no file " + path);
      else reply(ex, 200, content);
    });
    server.start();
    return server;
  }

  private static JsonObject readJson(HttpExchange ex) throws IOException {
    try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
      return JsonParser.parseReader(in).getAsJsonObject();
    }
  }

  private static void reply(HttpExchange ex, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
