package stubs.uaa;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;
import stubs.GpfsStorageStub;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UAA sign-in service, for tests and local runs: an HTTPS server on 127.0.0.1 that
 * answers the userinfo call (GET /userinfo with "Authorization: Bearer token") for the tokens it is
 * started with, with the profile {"sub": user, "user_name": user}, and refuses any other token with
 * 401 and an OAuth error. Command line: port, PKCS12 key store, its password, then token=user pairs.
 */
public class UaaStandIn {
    private final Map<String, String> users_ = new HashMap<>();
    private HttpsServer server_;

    public UaaStandIn(Map<String, String> usersByToken) {
        users_.putAll(usersByToken);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> users = new HashMap<>();
        for (int i = 3; i < args.length; i++) {
            String[] tokenAndUser = args[i].split("=", 2);
            users.put(tokenAndUser[0], tokenAndUser[1]);
        }
        UaaStandIn uaa = new UaaStandIn(users);
        uaa.start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("UAA stand-in on https://127.0.0.1:" + uaa.getPort() + "/userinfo");
    }

    /** Listens on the port (a free one for 0) with the key and certificate of the key store. */
    public void start(int port, String keystore, String password) throws Exception {
        server_ = GpfsStorageStub.httpsServer(port, keystore, password);
        server_.createContext("/userinfo", this::userInfo);
        server_.start();
    }

    public int getPort() {
        return server_.getAddress().getPort();
    }

    public void stop() {
        server_.stop(0);
    }

    private void userInfo(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7) : null;
        String user = token == null ? null : users_.get(token);
        JsonObject body = new JsonObject();
        int status = 200;
        if (user != null) {
            body.addProperty("sub", user);
            body.addProperty("user_name", user);
        } else {
            status = 401;
            body.addProperty("error", "invalid_token");
            body.addProperty("error_description", "The token is not valid");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
