/*
 * Holds every type, entity and creation time only in the memory of this one process, so all of
 * them are gone after stop or exit, unlike an Atlas server, which keeps them in its graph store.
 */
package stubs.atlas;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for an Apache Atlas server (the v1 REST API of its 0.6/0.7 line), for tests and local
 * runs: it keeps the types and entities it is given in memory and answers the calls the metadata
 * client makes from them, searches included (DslSearch, GremlinSearch). Start it with {@link #start(int)} or from the command line, on the port
 * of the system property atlas.standin.port (default 21000), listening on 127.0.0.1.
 */
public class AtlasStandIn {
    private static final String[] TYPE_LISTS = {"enumTypes", "structTypes", "traitTypes", "classTypes"};
    private static final String ID_CLASS = "org.apache.atlas.typesystem.json.InstanceSerialization$_Id";

    /** Type definitions by name, with the list of an AtlasTypeList each came in. */
    final Map<String, JsonObject> types_ = new LinkedHashMap<>();
    private final Map<String, String> typeLists_ = new LinkedHashMap<>();
    /** Entities by GUID: id, typeName, values, traitNames and traits, as a client reads them. */
    final Map<String, JsonObject> entities_ = new LinkedHashMap<>();
    /** When each entity was created, in milliseconds (a Gremlin query's __timestamp). */
    final Map<String, Long> created_ = new LinkedHashMap<>();
    private HttpServer server_;

    public static void main(String[] args) throws IOException {
        AtlasStandIn atlas = new AtlasStandIn();
        atlas.start(Integer.getInteger("atlas.standin.port", 21000));
        System.out.println("Atlas stand-in listening on 127.0.0.1:" + atlas.getPort());
    }

    /** Listens on 127.0.0.1 on the port, or on a free one for 0. */
    public void start(int port) throws IOException {
        server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server_.createContext("/api/atlas/", this::handle);
        server_.start();
    }

    public int getPort() {
        return server_.getAddress().getPort();
    }

    public void stop() {
        server_.stop(0);
    }

    /** An answer: the status and its JSON body. */
    private static class Reply extends Exception {
        final int status_;
        final JsonElement body_;

        Reply(int status, JsonElement body) {
            super(null, null, false, false);
            status_ = status;
            body_ = body;
        }
    }

    private static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        // The stackTrace field carries only this fixed text; Atlas puts the stack trace of the
        // server-side exception there.
        body.addProperty("stackTrace", "AtlasStandIn: " + message);
        return new Reply(status, body);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String[] path = exchange.getRequestURI().getRawPath().substring("/api/atlas/".length()).split("/");
            for (int i = 0; i < path.length; i++) {
                path[i] = URLDecoder.decode(path[i], "UTF-8");
            }
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            reply = route(exchange.getRequestMethod(), path, query, body);
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            reply = error(400, "Bad request: " + e);
        }
        byte[] bytes = new Gson().toJson(reply.body_).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply.status_, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String[] path, Map<String, List<String>> query, String body) throws Reply {
        String resource = path[0] + "/" + path.length;
        switch (method + " " + resource) {
            case "GET types/1": return listTypes();
            case "POST types/1": return defineTypes(body, false);
            case "PUT types/1": return defineTypes(body, true);
            case "GET types/2": return getType(path[1]);
            case "GET entities/1": return entitiesOfType(first(query, "type"));
            case "POST entities/1": return putEntities(body, false);
            case "PUT entities/1": return putEntities(body, true);
            case "DELETE entities/1": return deleteEntities(query.get("guid"));
            case "GET entities/2": return getEntity(path[1]);
            case "POST entities/2": return updateProperty(path[1], first(query, "property"), body);
            case "POST entities/3": return addTrait(path[1], body);
            case "DELETE entities/4": return removeTrait(path[1], path[3]);
            case "GET lineage/6": return lineage(path[3], path[4]);
            case "GET discovery/3": return search(path[2], first(query, "query"));
            default: throw error(404, "Not found: " + method + " " + String.join("/", path));
        }
    }

    private static JsonObject response() {
        JsonObject result = new JsonObject();
        result.addProperty("requestId", UUID.randomUUID().toString());
        return result;
    }

    private Reply listTypes() {
        JsonObject result = response();
        JsonArray names = new JsonArray();
        types_.keySet().forEach(names::add);
        result.add("results", names);
        result.addProperty("count", names.size());
        return new Reply(200, result);
    }

    /** POST defines new types (409 when one exists); PUT updates or adds them. */
    private Reply defineTypes(String body, boolean update) throws Reply {
        JsonObject typeList = JsonParser.parseString(body).getAsJsonObject();
        Map<String, JsonObject> defined = new LinkedHashMap<>();
        Map<String, String> lists = new LinkedHashMap<>();
        for (String list : TYPE_LISTS) {
            if (!typeList.has(list)) continue;
            for (JsonElement def : typeList.getAsJsonArray(list)) {
                String name = def.getAsJsonObject().get("typeName").getAsString();
                if (!update && (types_.containsKey(name) || defined.containsKey(name))) {
                    throw error(409, "Type with name " + name + " already exists");
                }
                defined.put(name, def.getAsJsonObject());
                lists.put(name, list);
            }
        }
        types_.putAll(defined);
        typeLists_.putAll(lists);
        JsonObject result = response();
        JsonArray names = new JsonArray();
        for (String name : defined.keySet()) {
            JsonObject named = new JsonObject();
            named.addProperty("name", name);
            names.add(named);
        }
        result.add("types", names);
        return new Reply(update ? 200 : 201, result);
    }

    private Reply getType(String name) throws Reply {
        JsonObject def = types_.get(name);
        if (def == null) {
            throw error(404, "Unknown datatype: " + name);
        }
        JsonObject typeList = new JsonObject();
        for (String list : TYPE_LISTS) {
            JsonArray defs = new JsonArray();
            if (list.equals(typeLists_.get(name))) defs.add(def);
            typeList.add(list, defs);
        }
        JsonObject result = response();
        result.addProperty("typeName", name);
        result.add("definition", typeList);
        return new Reply(200, result);
    }

    private Reply entitiesOfType(String typeName) {
        JsonObject result = response();
        result.addProperty("typeName", typeName);
        JsonArray guids = new JsonArray();
        entities_.forEach((guid, entity) -> {
            if (entity.get("typeName").getAsString().equals(typeName)) guids.add(guid);
        });
        result.add("results", guids);
        result.addProperty("count", guids.size());
        return new Reply(200, result);
    }

    /**
     * Creates the entities in the body (POST), or updates the stored entities that the body's ids
     * name (PUT); answers their GUIDs in the order given. A create that repeats the value of a
     * unique attribute of an entity of the same type is refused with 409.
     */
    private Reply putEntities(String body, boolean update) throws Reply {
        JsonArray given = JsonParser.parseString(body).getAsJsonArray();
        List<JsonObject> accepted = new ArrayList<>();
        JsonArray guids = new JsonArray();
        for (JsonElement element : given) {
            JsonObject entity = element.getAsJsonObject();
            // The type name is taken as given, even for a type that was never defined, and the
            // values are stored unchecked against the type's attributes; Atlas refuses an entity
            // of a type it does not know.
            String typeName = entity.get("typeName").getAsString();
            JsonObject values = entity.has("values") ? entity.getAsJsonObject("values") : new JsonObject();
            String guid;
            if (update) {
                guid = entity.getAsJsonObject("id").get("id").getAsString();
                if (!entities_.containsKey(guid)) throw error(404, "Could not find entity with guid " + guid);
            } else {
                guid = UUID.randomUUID().toString();
                for (String attr : uniqueAttributes(typeName)) {
                    if (!values.has(attr)) continue;
                    List<JsonObject> others = new ArrayList<>(entities_.values());
                    others.addAll(accepted);
                    for (JsonObject other : others) {
                        if (other.get("typeName").getAsString().equals(typeName)
                                && values.get(attr).equals(other.getAsJsonObject("values").get(attr))) {
                            throw error(409, "Entity of type " + typeName + " with unique attribute " + attr
                                    + "=" + values.get(attr) + " already exists");
                        }
                    }
                }
            }
            JsonObject stored = new JsonObject();
            stored.addProperty("jsonClass", "org.apache.atlas.typesystem.json.InstanceSerialization$_Reference");
            stored.add("id", entityId(typeName, guid));
            stored.addProperty("typeName", typeName);
            stored.add("values", values);
            stored.add("traitNames", entity.has("traitNames") ? entity.get("traitNames") : new JsonArray());
            stored.add("traits", entity.has("traits") ? entity.get("traits") : new JsonObject());
            if (update) {
                JsonObject old = entities_.get(guid).getAsJsonObject("values");
                for (Map.Entry<String, JsonElement> e : values.entrySet()) old.add(e.getKey(), e.getValue());
                stored.add("values", old);
                stored.add("traitNames", entities_.get(guid).get("traitNames"));
                stored.add("traits", entities_.get(guid).get("traits"));
            }
            accepted.add(stored);
            guids.add(guid);
        }
        for (int i = 0; i < accepted.size(); i++) {
            entities_.put(guids.get(i).getAsString(), accepted.get(i));
            created_.putIfAbsent(guids.get(i).getAsString(), System.currentTimeMillis());
        }
        JsonObject result = response();
        result.add("GUID", guids);
        return new Reply(update ? 200 : 201, result);
    }

    /**
     * Answers a DSL or Gremlin query (discovery/search/dsl or .../gremlin) with the results the
     * query selects; a query the stand-in cannot read is refused with 400.
     */
    private Reply search(String language, String queryText) throws Reply {
        if (queryText == null) throw error(400, "The query is missing");
        JsonObject result = response();
        result.addProperty("query", queryText);
        result.addProperty("queryType", language);
        try {
            switch (language) {
                case "dsl": new DslSearch(this).search(queryText, result); break;
                case "gremlin": new GremlinSearch(this).search(queryText, result); break;
                default: throw error(404, "Not found: discovery/search/" + language);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw error(400, "Invalid query " + queryText + ": " + e.getMessage());
        }
        result.addProperty("count", result.getAsJsonArray("results").size());
        return new Reply(200, result);
    }

    /** The type and its stored supertypes, nearest first. */
    Set<String> typeAndSupertypes(String typeName) {
        Set<String> seen = new LinkedHashSet<>();
        Deque<String> todo = new ArrayDeque<>();
        todo.add(typeName);
        while (!todo.isEmpty()) {
            String name = todo.pop();
            if (!seen.add(name)) continue;
            JsonObject def = types_.get(name);
            if (def != null && def.has("superTypes")) def.getAsJsonArray("superTypes").forEach(t -> todo.add(t.getAsString()));
        }
        return seen;
    }

    /** The definition of the attribute in the type or the nearest supertype that declares it; null if none does. */
    JsonObject attributeDefinition(String typeName, String attribute) {
        for (String type : typeAndSupertypes(typeName)) {
            JsonObject def = types_.get(type);
            if (def == null || !def.has("attributeDefinitions")) continue;
            for (JsonElement attr : def.getAsJsonArray("attributeDefinitions")) {
                if (attr.getAsJsonObject().get("name").getAsString().equals(attribute)) {
                    JsonObject declared = attr.getAsJsonObject().deepCopy();
                    declared.addProperty("declaringType", type);
                    return declared;
                }
            }
        }
        return null;
    }

    /** The unique attributes of a type and its stored supertypes. */
    private Set<String> uniqueAttributes(String typeName) {
        Set<String> result = new HashSet<>();
        Deque<String> todo = new ArrayDeque<>();
        todo.add(typeName);
        Set<String> seen = new HashSet<>();
        while (!todo.isEmpty()) {
            JsonObject def = types_.get(todo.pop());
            if (def == null || !seen.add(def.get("typeName").getAsString())) continue;
            if (def.has("attributeDefinitions")) {
                for (JsonElement attr : def.getAsJsonArray("attributeDefinitions")) {
                    JsonObject a = attr.getAsJsonObject();
                    if (a.has("isUnique") && a.get("isUnique").getAsBoolean()) result.add(a.get("name").getAsString());
                }
            }
            if (def.has("superTypes")) def.getAsJsonArray("superTypes").forEach(s -> todo.add(s.getAsString()));
        }
        return result;
    }

    private static JsonObject entityId(String typeName, String guid) {
        JsonObject id = new JsonObject();
        id.addProperty("jsonClass", ID_CLASS);
        id.addProperty("id", guid);
        id.addProperty("version", 0);
        id.addProperty("typeName", typeName);
        return id;
    }

    private JsonObject entity(String guid) throws Reply {
        JsonObject entity = entities_.get(guid);
        if (entity == null) throw error(404, "Could not find entity with guid " + guid);
        return entity;
    }

    private Reply getEntity(String guid) throws Reply {
        JsonObject result = response();
        result.addProperty("GUID", guid);
        result.add("definition", entity(guid));
        return new Reply(200, result);
    }

    /** Sets one attribute to the body, taken as the attribute's value in text. */
    private Reply updateProperty(String guid, String property, String body) throws Reply {
        if (property == null) throw error(400, "The property to update is missing");
        entity(guid).getAsJsonObject("values").add(property, new JsonPrimitive(body));
        JsonObject result = response();
        result.addProperty("GUID", guid);
        return new Reply(200, result);
    }

    private Reply deleteEntities(List<String> guids) throws Reply {
        if (guids == null) throw error(400, "No guid given");
        JsonArray deleted = new JsonArray();
        for (String guid : guids) {
            if (entities_.remove(guid) != null) deleted.add(guid);
            created_.remove(guid);
        }
        JsonObject result = response();
        result.add("GUID", deleted);
        return new Reply(200, result);
    }

    private Reply addTrait(String guid, String body) throws Reply {
        JsonObject entity = entity(guid);
        JsonObject trait = JsonParser.parseString(body).getAsJsonObject();
        String traitName = trait.get("typeName").getAsString();
        if (!"traitTypes".equals(typeLists_.get(traitName))) throw error(404, "Unknown trait type: " + traitName);
        JsonArray names = entity.getAsJsonArray("traitNames");
        if (names.contains(new JsonPrimitive(traitName))) {
            throw error(400, "The trait " + traitName + " is already defined for entity " + guid);
        }
        names.add(traitName);
        entity.getAsJsonObject("traits").add(traitName, trait);
        JsonObject result = response();
        result.addProperty("GUID", guid);
        return new Reply(201, result);
    }

    private Reply removeTrait(String guid, String traitName) throws Reply {
        JsonObject entity = entity(guid);
        if (!entity.getAsJsonArray("traitNames").remove(new JsonPrimitive(traitName))) {
            throw error(400, "The trait " + traitName + " is not defined for entity " + guid);
        }
        entity.getAsJsonObject("traits").remove(traitName);
        JsonObject result = response();
        result.addProperty("GUID", guid);
        result.addProperty("traitName", traitName);
        return new Reply(200, result);
    }

    /**
     * The lineage graph of the data set named tableName: for inputs, each data set points to the
     * processes that wrote it and each process to the data sets it read; for outputs the other way.
     */
    private Reply lineage(String tableName, String direction) throws Reply {
        String start = null;
        for (Map.Entry<String, JsonObject> e : entities_.entrySet()) {
            JsonObject values = e.getValue().getAsJsonObject("values");
            if (!values.has("inputs") && !values.has("outputs") && values.has("name")
                    && values.get("name").getAsString().equals(tableName)) {
                start = e.getKey();
            }
        }
        if (start == null) throw error(404, "Table " + tableName + " not found");
        boolean inputs = direction.equals("inputs");
        String toward = inputs ? "outputs" : "inputs";
        String from = inputs ? "inputs" : "outputs";
        JsonObject edges = new JsonObject();
        Deque<String> todo = new ArrayDeque<>();
        todo.add(start);
        Set<String> seen = new HashSet<>();
        while (!todo.isEmpty()) {
            String dataSet = todo.pop();
            if (!seen.add(dataSet)) continue;
            for (Map.Entry<String, JsonObject> e : entities_.entrySet()) {
                JsonObject values = e.getValue().getAsJsonObject("values");
                if (!referencedGuids(values, toward).contains(dataSet)) continue;
                String process = e.getKey();
                addEdge(edges, dataSet, process);
                for (String next : referencedGuids(values, from)) {
                    addEdge(edges, process, next);
                    todo.add(next);
                }
            }
        }
        JsonObject graph = new JsonObject();
        graph.add("edges", edges);
        JsonObject results = new JsonObject();
        results.addProperty("jsonClass", "org.apache.atlas.typesystem.json.InstanceSerialization$_Struct");
        results.addProperty("typeName", "__tempQueryResultStruct");
        results.add("values", graph);
        JsonObject result = response();
        result.addProperty("tableName", tableName);
        result.add("results", results);
        return new Reply(200, result);
    }

    private static List<String> referencedGuids(JsonObject values, String reference) {
        List<String> result = new ArrayList<>();
        if (values.has(reference) && values.get(reference).isJsonArray()) {
            for (JsonElement id : values.getAsJsonArray(reference)) result.add(id.getAsJsonObject().get("id").getAsString());
        }
        return result;
    }

    private static void addEdge(JsonObject edges, String end, String start) {
        if (!edges.has(end)) edges.add(end, new JsonArray());
        JsonArray starts = edges.getAsJsonArray(end);
        if (!starts.contains(new JsonPrimitive(start))) starts.add(start);
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) throws IOException {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (rawQuery == null) return result;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            result.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return result;
    }
}
