/*
 * Parses the query once, by recursive descent over the shared text_ and pos_, into a chain of
 * list-to-list steps, and then applies that chain to vertex maps that each search builds again
 * from the stored entities. It accepts only the steps its switch names. Any other step, and any
 * Groovy beyond them such as a closure filter or out(), throws IllegalArgumentException, whereas
 * Atlas runs Gremlin text through a Groovy script engine.
 */
package stubs.atlas;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * The Atlas stand-in's Gremlin search: reads the Gremlin pipelines the metadata client's callers
 * write (g.V(), has(key), has(key, value), has(key, T.eq|neq|lt|lte|gt|gte or Text.CONTAINS,
 * value), and(...) and or(...) of _() pipelines, sort{'key'}, reverse(), _(), [i] and [i..j],
 * toList()) and runs them over vertices made from the stand-in's entities, as Atlas keeps them:
 * __guid, __typeName, __superTypeNames, __traitNames, __timestamp, __version and each primitive
 * attribute under "DeclaringType.attribute". List properties are answered as JSON text.
 */
class GremlinSearch {
    private final AtlasStandIn atlas_;
    private String text_;
    private int pos_;

    /** An operator name such as T.eq, as an argument of has. */
    private static final class Name {
        final String name_;

        Name(String name) {
            name_ = name;
        }
    }

    GremlinSearch(AtlasStandIn atlas) {
        atlas_ = atlas;
    }

    /** Puts the vertices the query selects into the answer's results. */
    void search(String query, JsonObject answer) {
        text_ = query;
        pos_ = 0;
        expect("g");
        expect(".");
        expect("V");
        if (eat("(")) expect(")");
        UnaryOperator<List<Map<String, Object>>> pipeline = pipeline();
        if (pos_ < text_.length()) throw new IllegalArgumentException("Unexpected text at " + pos_ + ": " + text_.substring(pos_));
        List<Map<String, Object>> vertices = new ArrayList<>();
        atlas_.entities_.keySet().forEach(guid -> vertices.add(vertex(guid)));
        JsonArray results = new JsonArray();
        for (Map<String, Object> vertex : pipeline.apply(vertices)) {
            JsonObject result = new JsonObject();
            vertex.forEach((key, value) -> result.add(key, value instanceof List
                    ? new Gson().toJsonTree(new Gson().toJson(value)) : new Gson().toJsonTree(value)));
            results.add(result);
        }
        answer.add("results", results);
    }

    private Map<String, Object> vertex(String guid) {
        JsonObject entity = atlas_.entities_.get(guid);
        String typeName = entity.get("typeName").getAsString();
        Map<String, Object> vertex = new LinkedHashMap<>();
        vertex.put("__guid", guid);
        vertex.put("__typeName", typeName);
        List<String> superTypes = new ArrayList<>(atlas_.typeAndSupertypes(typeName));
        superTypes.remove(typeName);
        vertex.put("__superTypeNames", superTypes);
        List<String> traits = new ArrayList<>();
        entity.getAsJsonArray("traitNames").forEach(t -> traits.add(t.getAsString()));
        vertex.put("__traitNames", traits);
        vertex.put("__timestamp", atlas_.created_.get(guid));
        vertex.put("__version", 0);
        for (Map.Entry<String, JsonElement> value : entity.getAsJsonObject("values").entrySet()) {
            if (!value.getValue().isJsonPrimitive()) continue;
            JsonObject def = atlas_.attributeDefinition(typeName, value.getKey());
            String declaringType = def == null ? typeName : def.get("declaringType").getAsString();
            vertex.put(declaringType + "." + value.getKey(), DslSearch.plain(value.getValue()));
        }
        return vertex;
    }

    /** Steps until one that does not continue the pipeline: .step(...), _() or [range]. */
    private UnaryOperator<List<Map<String, Object>>> pipeline() {
        List<UnaryOperator<List<Map<String, Object>>>> steps = new ArrayList<>();
        while (true) {
            skipSpaces();
            if (eat(".")) {
                steps.add(step(name()));
            } else if (text_.startsWith("_", pos_)) {
                steps.add(step(name()));
            } else if (eat("[")) {
                int from = Integer.parseInt(name());
                int to = eat("..") ? Integer.parseInt(name()) : from;
                expect("]");
                steps.add(list -> new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(to + 1, list.size()))));
            } else {
                break;
            }
        }
        return list -> {
            for (UnaryOperator<List<Map<String, Object>>> step : steps) list = step.apply(list);
            return list;
        };
    }

    private UnaryOperator<List<Map<String, Object>>> step(String name) {
        switch (name) {
            case "_":
            case "toList":
                arguments();
                return list -> list;
            case "reverse":
                arguments();
                return list -> {
                    List<Map<String, Object>> reversed = new ArrayList<>(list);
                    Collections.reverse(reversed);
                    return reversed;
                };
            case "sort": {
                expect("{");
                int end = text_.indexOf('}', pos_);
                if (end < 0) throw new IllegalArgumentException("Unclosed { at " + pos_);
                String key = text_.substring(pos_, end).trim().replaceAll("^it\\.|^['\"]|['\"]$", "");
                pos_ = end + 1;
                return list -> {
                    List<Map<String, Object>> sorted = new ArrayList<>(list);
                    sorted.sort(Comparator.comparing(v -> v.get(key), DslSearch::order));
                    return sorted;
                };
            }
            case "has": {
                List<Object> args = arguments();
                if (args.isEmpty() || args.size() > 3) throw new IllegalArgumentException("has takes one to three arguments");
                return list -> filter(list, v -> has(v, args));
            }
            case "and":
            case "or": {
                List<Object> args = arguments();
                boolean all = name.equals("and");
                return list -> filter(list, v -> {
                    for (Object arg : args) {
                        @SuppressWarnings("unchecked")
                        boolean passes = !((UnaryOperator<List<Map<String, Object>>>) arg).apply(Collections.singletonList(v)).isEmpty();
                        if (passes != all) return passes;
                    }
                    return all;
                });
            }
            default:
                throw new IllegalArgumentException("Unsupported step " + name);
        }
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> list, java.util.function.Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> vertex : list) if (test.test(vertex)) result.add(vertex);
        return result;
    }

    private static boolean has(Map<String, Object> vertex, List<Object> args) {
        Object property = vertex.get((String) args.get(0));
        if (args.size() == 1) return property != null;
        Object value = args.get(args.size() - 1);
        String operator = args.size() == 2 ? "eq" : ((Name) args.get(1)).name_.replaceAll(".*\\.", "");
        if (property instanceof List) {
            boolean contains = ((List<?>) property).contains(String.valueOf(value));
            switch (operator) {
                case "eq": case "CONTAINS": return contains;
                case "neq": return !contains;
                default: throw new IllegalArgumentException("Unsupported operator " + operator + " on a list");
            }
        }
        switch (operator) {
            case "eq": return DslSearch.compare(property, "=", value);
            case "neq": return DslSearch.compare(property, "!=", value);
            case "lt": return DslSearch.compare(property, "<", value);
            case "lte": return DslSearch.compare(property, "<=", value);
            case "gt": return DslSearch.compare(property, ">", value);
            case "gte": return DslSearch.compare(property, ">=", value);
            case "CONTAINS":
                return property != null && Arrays.asList(property.toString().toLowerCase().split("\\W+"))
                        .containsAll(Arrays.asList(value.toString().toLowerCase().split("\\W+")));
            default: throw new IllegalArgumentException("Unsupported operator " + operator);
        }
    }

    /** A parenthesized argument list: strings, numbers, names such as T.eq, and _() pipelines. */
    private List<Object> arguments() {
        List<Object> args = new ArrayList<>();
        expect("(");
        if (eat(")")) return args;
        do {
            skipSpaces();
            char c = pos_ < text_.length() ? text_.charAt(pos_) : ' ';
            if (c == '\'' || c == '"') {
                args.add(string(c));
            } else if (c == '-' || Character.isDigit(c)) {
                String number = name();
                args.add(number.matches("-?\\d+") ? (Object) Long.valueOf(number) : Double.valueOf(number));
            } else if (text_.startsWith("_(", pos_)) {
                args.add(pipeline());
            } else {
                args.add(new Name(name()));
            }
        } while (eat(","));
        expect(")");
        return args;
    }

    private String string(char quote) {
        StringBuilder result = new StringBuilder();
        for (pos_++; pos_ < text_.length() && text_.charAt(pos_) != quote; pos_++) {
            if (text_.charAt(pos_) == '\\') pos_++;
            if (pos_ < text_.length()) result.append(text_.charAt(pos_));
        }
        expect(String.valueOf(quote));
        return result.toString();
    }

    /** A word: letters, digits, _, $, and dots between them (T.eq, 1.5), but not the dot of a next step. */
    private String name() {
        skipSpaces();
        int start = pos_;
        while (pos_ < text_.length()) {
            char c = text_.charAt(pos_);
            boolean dotInName = c == '.' && pos_ > start && pos_ + 1 < text_.length()
                    && Character.isLetterOrDigit(text_.charAt(pos_ + 1)) && !text_.startsWith("(", nextWordEnd(pos_ + 1));
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '-' && pos_ == start || dotInName)) break;
            pos_++;
        }
        if (start == pos_) throw new IllegalArgumentException("Expected a name at " + pos_);
        return text_.substring(start, pos_);
    }

    private int nextWordEnd(int from) {
        while (from < text_.length() && (Character.isLetterOrDigit(text_.charAt(from)) || text_.charAt(from) == '_')) from++;
        return from;
    }

    private void skipSpaces() {
        while (pos_ < text_.length() && Character.isWhitespace(text_.charAt(pos_))) pos_++;
    }

    private boolean eat(String token) {
        skipSpaces();
        if (!text_.startsWith(token, pos_)) return false;
        pos_ += token.length();
        return true;
    }

    private void expect(String token) {
        if (!eat(token)) throw new IllegalArgumentException("Expected " + token + " at " + pos_);
    }
}
