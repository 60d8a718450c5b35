/*
 * Each request gets a new client from the one Pojo factory, with that request's session. The call
 * is chosen from the HTTP method, the first path segment and the number of segments, so
 * omrs/instances/x and omrs/instances/a/b reach different client calls. Path segments and query
 * values are URL-decoded before use.
 */
package stubs.oms;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;
import com.ibm.analytics.oms.AddTraitRequest;
import com.ibm.analytics.oms.CreateInstancesRequest;
import com.ibm.analytics.oms.DeleteInstancesRequest;
import com.ibm.analytics.oms.GetInstanceByIdRequest;
import com.ibm.analytics.oms.GetInstancesByTypeRequest;
import com.ibm.analytics.oms.GetTypeRequest;
import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.LineageRequest;
import com.ibm.analytics.oms.ListTypesRequest;
import com.ibm.analytics.oms.MetadataResponse;
import com.ibm.analytics.oms.PojoClientFactory;
import com.ibm.analytics.oms.RegisterTypesRequest;
import com.ibm.analytics.oms.RemoveTraitRequest;
import com.ibm.analytics.oms.SearchRequest;
import com.ibm.analytics.oms.UpdateInstanceAttributeRequest;
import com.ibm.analytics.oms.UpdateInstancesRequest;
import com.ibm.analytics.oms.client.AbstractMetadataClientFactory;
import com.ibm.analytics.oms.client.OmClientFactoryFactory;
import com.ibm.analytics.oms.client.SessionOptions;
import com.ibm.analytics.oms.exception.OMBadRequestException;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.impl.MetadataClientOMClassLookup;
import com.ibm.analytics.oms.impl.NoopProxyResolver;
import com.ibm.analytics.oms.impl.util.RestUtils;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMPackage;
import com.ibm.analytics.oms.model.OMPackageId;
import com.ibm.analytics.oms.model.OMTraitId;
import com.ibm.analytics.oms.model.OMTypeId;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OMS REST server that the REST metadata client (005_client) talks to, for tests
 * and local runs. It serves the routes under omrs/ by handing each request to this project's Pojo
 * metadata client (over the Atlas server that oms.properties names), with the session of the
 * request's accessToken, Oms-Context and Batch-Secret, and writes the answer with RestUtils' gson.
 * A failed call answers 400 (bad or invalid request) or 500 with the exception's message, class
 * and stack trace. Start it with {@link #start(int)} or from the command line, on the port of the
 * system property oms.standin.port (default 43080), listening on 127.0.0.1.
 */
public class OmsRestStandIn {
    private final AbstractMetadataClientFactory<?> factory_;
    private HttpServer server_;

    public OmsRestStandIn() throws OMException {
        factory_ = OmClientFactoryFactory.createFactory(PojoClientFactory.class);
    }

    public static void main(String[] args) throws Exception {
        OmsRestStandIn oms = new OmsRestStandIn();
        oms.start(Integer.getInteger("oms.standin.port", 43080));
        System.out.println("OMS REST stand-in listening on 127.0.0.1:" + oms.getPort());
    }

    /** Listens on 127.0.0.1 on the port, or on a free one for 0. */
    public void start(int port) throws IOException {
        server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server_.createContext("/omrs/", this::handle);
        server_.start();
    }

    public int getPort() {
        return server_.getAddress().getPort();
    }

    public void stop() {
        server_.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String[] path = exchange.getRequestURI().getRawPath().substring("/omrs/".length()).split("/");
            for (int i = 0; i < path.length; i++) {
                path[i] = URLDecoder.decode(path[i], "UTF-8");
            }
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            SessionOptions session = new SessionOptions();
            session.setAccessToken(query.get("accessToken"));
            session.setContext(exchange.getRequestHeaders().getFirst("Oms-Context"));
            session.setBatchSecret(exchange.getRequestHeaders().getFirst("Batch-Secret"));
            IMetadataClient client = factory_.createClient(session);
            // Untyped values (an attribute update's) are read as Long when they are whole numbers.
            Gson gson = RestUtils.createGsonBuilder(new MetadataClientOMClassLookup(client), NoopProxyResolver.INSTANCE)
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = gson.toJson(call(client, gson, exchange.getRequestMethod(), path, query, body));
        } catch (Exception e) {
            status = e instanceof OMBadRequestException || e instanceof OMValidationException ? 400 : 500;
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            error.addProperty("errorClass", e.getClass().getName());
            error.addProperty("formattedStackTrace", trace.toString());
            answer = error.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The client call that the method and the path under omrs/ name. */
    private MetadataResponse call(IMetadataClient client, Gson gson, String method, String[] path,
                                  Map<String, String> query, String body) throws OMException {
        String route = method + " " + path[0] + " " + path.length;
        switch (route) {
        case "POST types 1":
            return client.registerTypes(gson.fromJson(body, RegisterTypesRequest.class));
        case "GET types 2":
            return client.listTypes(new ListTypesRequest(new OMPackage(null, path[1])));
        case "GET types 3":
            return client.getType(new GetTypeRequest(null, new OMTypeId(null, path[1], path[2])));
        case "POST instances 1":
            return client.createInstances(gson.fromJson(body, CreateInstancesRequest.class));
        case "PUT instances 1":
            return client.updateInstance(gson.fromJson(body, UpdateInstanceAttributeRequest.class));
        case "PUT updateInstances 1":
            return client.updateInstances(gson.fromJson(body, UpdateInstancesRequest.class));
        case "GET instances 2":
            return client.getInstance(new GetInstanceByIdRequest(instanceId(path[1])));
        case "GET instances 3":
            return client.getInstances(new GetInstancesByTypeRequest(path[1], path[2]));
        case "POST instances 3":
            return client.addTrait(gson.fromJson(body, AddTraitRequest.class));
        case "DELETE instances 5":
            RemoveTraitRequest remove = new RemoveTraitRequest();
            remove.setObjectToUpdate(instanceId(path[1]));
            OMTraitId trait = new OMTraitId();
            trait.setPackageId(new OMPackageId(null, path[3]));
            trait.setTraitName(path[4]);
            remove.setTraitToRemove(trait);
            return client.removeTrait(remove);
        case "DELETE instances 2":
            List<OMInstanceId> ids = new ArrayList<>();
            for (String id : path[1].split("\\$\\$")) {
                ids.add(instanceId(id));
            }
            return client.deleteInstances(new DeleteInstancesRequest(ids));
        case "GET search 1":
            return client.search(new SearchRequest(query.get("query")));
        case "GET searchDsl 1":
            return client.searchDsl(new SearchRequest(query.get("query")));
        case "GET lineage 1":
            return client.getLineage(new LineageRequest(query.get("dataset"),
                    "input".equals(query.get("type")) ? LineageRequest.TYPE.INPUT : LineageRequest.TYPE.OUTPUT));
        default:
            throw new OMBadRequestException("No such call: " + method + " omrs/" + String.join("/", path));
        }
    }

    private static OMInstanceId instanceId(String id) {
        OMInstanceId result = new OMInstanceId();
        result.setId(id);
        return result;
    }
}
