package stubs.ranger;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Apache Ranger admin server, for tests and local runs: it answers the policy
 * download call of a plug-in (GET /service/plugins/policies/download/{service}?lastKnownVersion=n)
 * with the service definition and policies it was last given for the service, each new set under a
 * new version; 304 when the plug-in already has that version, 404 for a service it was not given.
 * Command line: port, service name, service definition file, policies file (JSON).
 */
public class RangerAdminStandIn {
    private static final String DOWNLOAD = "/service/plugins/policies/download/";
    private final Map<String, JsonObject> servicePolicies_ = new ConcurrentHashMap<>();
    private HttpServer server_;

    public static void main(String[] args) throws IOException {
        RangerAdminStandIn ranger = new RangerAdminStandIn();
        ranger.setPolicies(args[1], new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8));
        ranger.start(Integer.parseInt(args[0]));
        System.out.println("Ranger admin stand-in on http://127.0.0.1:" + ranger.getPort());
    }

    /** Listens on 127.0.0.1 on the port, or on a free one for 0. */
    public void start(int port) throws IOException {
        server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server_.createContext(DOWNLOAD, this::download);
        server_.start();
    }

    public int getPort() {
        return server_.getAddress().getPort();
    }

    public void stop() {
        server_.stop(0);
    }

    /** Gives the service's definition (a JSON object) and its policies (a JSON array). */
    public synchronized void setPolicies(String service, String serviceDefJson, String policiesJson) {
        JsonObject previous = servicePolicies_.get(service);
        JsonObject policies = new JsonObject();
        policies.addProperty("serviceName", service);
        policies.addProperty("serviceId", 1);
        policies.addProperty("policyVersion", previous == null ? 1 : previous.get("policyVersion").getAsLong() + 1);
        policies.addProperty("policyUpdateTime", System.currentTimeMillis());
        policies.add("serviceDef", JsonParser.parseString(serviceDefJson).getAsJsonObject());
        JsonArray list = JsonParser.parseString(policiesJson).getAsJsonArray();
        policies.add("policies", list);
        servicePolicies_.put(service, policies);
    }

    private void download(HttpExchange ex) throws IOException {
        String service = ex.getRequestURI().getPath().substring(DOWNLOAD.length());
        JsonObject policies = servicePolicies_.get(service);
        String known = null;
        String query = ex.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("lastKnownVersion=")) {
                known = pair.substring("lastKnownVersion=".length());
            }
        }
        byte[] body = new byte[0];
        int status;
        if (policies == null) {
            status = 404;
        } else if (policies.get("policyVersion").getAsString().equals(known)) {
            status = 304;
        } else {
            status = 200;
            body = policies.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
