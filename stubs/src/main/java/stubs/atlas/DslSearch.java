package stubs.atlas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.EntityAttrSpecifiedFilterExprContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.EntityTraitFilterExprContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.ExprContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.FromSrcContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.IdentifierContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.LiteralContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.PrimaryContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.SelectClauseContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.SelectStmtContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.SingleQrySrcContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.SingleQueryContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasQueryParser.SrcFilterClauseContext;
import com.ibm.analytics.oms.impl.atlas.dsl.AtlasDslParseException;
import com.ibm.analytics.oms.impl.atlas.dsl.DslParser;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * The Atlas stand-in's DSL search: reads a query with the metadata client's own DSL grammar and
 * evaluates it over the stand-in's entities. A source is a type (with its subtypes); a later
 * comma-separated query follows the references of the earlier results to the attribute or type it
 * names. Conditions are comparisons (numbers, Atlas dates and strings), like with * wildcards,
 * and/or/not, "isa" a trait and "has" an attribute. A select clause gives report rows.
 */
class DslSearch {
    private static final String STRUCT_CLASS = "org.apache.atlas.typesystem.json.InstanceSerialization$_Struct";

    private final AtlasStandIn atlas_;
    private String alias_;

    DslSearch(AtlasStandIn atlas) {
        atlas_ = atlas;
    }

    /** Puts the results and their data type into the answer. */
    void search(String query, JsonObject answer) {
        List<SingleQueryContext> queries;
        try {
            queries = DslParser.createParser(query).query().singleQuery();
        } catch (AtlasDslParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        List<JsonObject> found = null;
        String typeName = null;
        SelectClauseContext select = null;
        for (SingleQueryContext single : queries) {
            SingleQrySrcContext src = single.singleQrySrc();
            SrcFilterClauseContext filter = src.srcFilterClause();
            if (filter != null) {
                typeName = name(filter.getChild(0).getChild(0));
                alias_ = null;
                found = source(found, typeName);
                found.removeIf(entity -> !truth(sourceFilter(filter, entity)));
            } else {
                FromSrcContext from = src.fromClause().fromSrc();
                typeName = name(from.identifier());
                alias_ = from.alias() == null ? null : name(from.alias().identifier());
                found = source(found, typeName);
                if (src.whereClause() != null) {
                    found.removeIf(entity -> !truth(eval(src.whereClause().expr(), entity)));
                }
            }
            select = single.selectClause();
        }
        JsonArray results = new JsonArray();
        if (select == null) {
            for (JsonObject entity : found) results.add(row(entity));
            answer.add("dataType", dataType(atlas_.types_.get(typeName)));
        } else {
            JsonArray attributes = new JsonArray();
            for (SelectStmtContext stmt : select.selectStmtList().selectStmt()) {
                attributes.add(column(typeName, stmt));
            }
            for (JsonObject entity : found) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < attributes.size(); i++) {
                    Object value = eval(select.selectStmtList().selectStmt(i).expr(), entity);
                    row.add(attributes.get(i).getAsJsonObject().get("name").getAsString(), json(value));
                }
                results.add(row);
            }
            JsonObject dataType = new JsonObject();
            dataType.addProperty("typeName", "__tempQueryResultStruct" + attributes.size());
            dataType.add("attributeDefinitions", attributes);
            answer.add("dataType", dataType);
        }
        answer.add("results", results);
    }

    /** The entities of the type for a first query; for a later one, those that the earlier results refer to. */
    private List<JsonObject> source(List<JsonObject> earlier, String name) {
        Map<String, JsonObject> result = new LinkedHashMap<>();
        if (earlier == null) {
            if (!atlas_.types_.containsKey(name)) throw new IllegalArgumentException("Unknown type " + name);
            atlas_.entities_.forEach((guid, entity) -> {
                if (isA(entity, name)) result.put(guid, entity);
            });
        } else {
            for (JsonObject entity : earlier) {
                for (Map.Entry<String, JsonElement> value : entity.getAsJsonObject("values").entrySet()) {
                    for (JsonObject target : referred(value.getValue())) {
                        if (value.getKey().equals(name) || isA(target, name)) result.put(guid(target), target);
                    }
                }
            }
        }
        return new ArrayList<>(result.values());
    }

    /** The stored entities that a value refers to, by one id or a list of them. */
    private List<JsonObject> referred(JsonElement value) {
        List<JsonObject> result = new ArrayList<>();
        if (value.isJsonArray()) {
            value.getAsJsonArray().forEach(v -> result.addAll(referred(v)));
        } else if (value.isJsonObject() && value.getAsJsonObject().has("id")) {
            JsonObject target = atlas_.entities_.get(value.getAsJsonObject().get("id").getAsString());
            if (target != null) result.add(target);
        }
        return result;
    }

    private boolean isA(JsonObject entity, String typeName) {
        return atlas_.typeAndSupertypes(entity.get("typeName").getAsString()).contains(typeName);
    }

    private static String guid(JsonObject entity) {
        return entity.getAsJsonObject("id").get("id").getAsString();
    }

    /** An instance row: the entity's values with its id, type name and traits. */
    private JsonObject row(JsonObject entity) {
        String typeName = entity.get("typeName").getAsString();
        JsonObject row = new JsonObject();
        row.addProperty("$typeName$", typeName);
        JsonObject id = new JsonObject();
        id.addProperty("id", guid(entity));
        id.addProperty("$typeName$", typeName);
        id.addProperty("version", 0);
        row.add("$id$", id);
        entity.getAsJsonObject("values").entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
        JsonObject traits = new JsonObject();
        // Each trait comes out with empty values, even when the trait stored on the entity has
        // some; Atlas gives a trait's own attribute values in the row.
        for (JsonElement trait : entity.getAsJsonArray("traitNames")) {
            JsonObject struct = new JsonObject();
            struct.addProperty("jsonClass", STRUCT_CLASS);
            struct.addProperty("typeName", trait.getAsString());
            struct.add("values", new JsonObject());
            traits.add(trait.getAsString(), struct);
        }
        row.add("$traits$", traits);
        return row;
    }

    /** The definition of a selected column: named by its alias or its text, typed by the attribute it reads. */
    private JsonObject column(String typeName, SelectStmtContext stmt) {
        ExprContext expr = stmt.expr();
        String dataType = "string";
        if (expr.primary().size() == 1 && !expr.primary(0).identifier().isEmpty()) {
            List<IdentifierContext> path = expr.primary(0).identifier();
            JsonObject def = atlas_.attributeDefinition(typeName, name(path.get(path.size() - 1)));
            if (def != null) dataType = def.get("dataTypeName").getAsString();
        }
        JsonObject column = new JsonObject();
        column.addProperty("name", stmt.alias() != null ? name(stmt.alias().identifier()) : expr.getText());
        column.addProperty("dataTypeName", dataType);
        column.add("multiplicity", multiplicity("optional"));
        return column;
    }

    /** A stored type definition as a DSL answer gives it, each multiplicity as bounds. */
    private static JsonObject dataType(JsonObject definition) {
        if (definition == null) return null;
        JsonObject result = definition.deepCopy();
        if (result.has("attributeDefinitions")) {
            for (JsonElement attribute : result.getAsJsonArray("attributeDefinitions")) {
                JsonObject a = attribute.getAsJsonObject();
                a.add("multiplicity", multiplicity(a.has("multiplicity") ? a.get("multiplicity").getAsString() : "optional"));
            }
        }
        return result;
    }

    private static JsonObject multiplicity(String name) {
        JsonObject multiplicity = new JsonObject();
        multiplicity.addProperty("lower", name.equals("required") ? 1 : 0);
        multiplicity.addProperty("upper", name.equals("collection") ? Integer.MAX_VALUE : 1);
        multiplicity.addProperty("isUnique", false);
        return multiplicity;
    }

    /**
     * A source filter: its isa/has expression, then the "and"/"or" expressions after it, all taken
     * from left to right as Atlas does, so "T isa A or x = 1 and (y)" holds y over both before it.
     */
    private Object sourceFilter(SrcFilterClauseContext filter, JsonObject entity) {
        List<ParseTree> terms = new ArrayList<>();
        for (int i = 0; i < filter.getChildCount(); i++) flatten(filter.getChild(i), terms);
        boolean result = truth(eval(terms.get(0), entity));
        for (int i = 1; i + 1 < terms.size(); i += 2) {
            boolean next = truth(eval(terms.get(i + 1), entity));
            result = terms.get(i).getText().equalsIgnoreCase("and") ? result && next : result || next;
        }
        return result;
    }

    private static void flatten(ParseTree node, List<ParseTree> terms) {
        if (node instanceof ExprContext && ((ExprContext) node).expr().size() == 2) {
            flatten(node.getChild(0), terms);
            terms.add(node.getChild(1));
            flatten(node.getChild(2), terms);
        } else {
            terms.add(node);
        }
    }

    private Object eval(ParseTree node, JsonObject entity) {
        if (node instanceof EntityTraitFilterExprContext) {
            String trait = name(((EntityTraitFilterExprContext) node).identifier(1));
            return entity.getAsJsonArray("traitNames").contains(new JsonPrimitive(trait));
        }
        if (node instanceof EntityAttrSpecifiedFilterExprContext) {
            JsonElement value = entity.getAsJsonObject("values").get(name(((EntityAttrSpecifiedFilterExprContext) node).identifier(1)));
            return value != null && !value.isJsonNull();
        }
        if (node instanceof PrimaryContext) return primary((PrimaryContext) node, entity);
        ExprContext expr = (ExprContext) node;
        if (expr.NOT() != null) return !truth(eval(expr.expr(0), entity));
        if (expr.expr().size() == 2) {
            boolean left = truth(eval(expr.expr(0), entity));
            if (expr.AND() != null) return left && truth(eval(expr.expr(1), entity));
            return left || truth(eval(expr.expr(1), entity));
        }
        if (expr.primary().isEmpty()) return eval(expr.getChild(0), entity);
        Object left = eval(expr.primary(0), entity);
        if (expr.primary().size() == 1) return left;
        return compare(left, expr.getChild(1).getText(), eval(expr.primary(1), entity));
    }

    private Object primary(PrimaryContext primary, JsonObject entity) {
        if (primary.literal() != null) return literal(primary.literal());
        if (primary.expr() != null) return eval(primary.expr(), entity);
        if (primary.listLiteral() != null) {
            JsonArray list = new JsonArray();
            primary.listLiteral().literal().forEach(l -> list.add(json(literal(l))));
            return list;
        }
        // An attribute path; a leading type or alias name stands for the entity itself.
        List<IdentifierContext> path = primary.identifier();
        JsonElement current = entity;
        for (int i = 0; i < path.size(); i++) {
            String name = name(path.get(i));
            if (i == 0 && path.size() > 1 && (name.equals(alias_) || isA(entity, name))) continue;
            if (!current.isJsonObject() || !current.getAsJsonObject().has("values")) return null;
            JsonElement value = current.getAsJsonObject().getAsJsonObject("values").get(name);
            if (value == null) return null;
            List<JsonObject> targets = value.isJsonObject() ? referred(value) : null;
            current = targets == null ? value : targets.isEmpty() ? null : targets.get(0);
            if (current == null) return null;
        }
        if (current.isJsonObject() && current.getAsJsonObject().has("values")) return guid(current.getAsJsonObject());
        return plain(current);
    }

    private static Object literal(LiteralContext literal) {
        String text = literal.getText();
        if (literal.STRING() != null) return text.substring(1, text.length() - 1).replaceAll("\\\\(.)", "$1");
        if (literal.NUMBER() != null) return new BigDecimal(text);
        return Boolean.valueOf(text.toLowerCase());
    }

    /** An identifier's name, without the backticks that may quote it. */
    private static String name(ParseTree identifier) {
        String text = identifier.getText();
        return text.startsWith("`") ? text.substring(1, text.length() - 1) : text;
    }

    private static boolean truth(Object value) {
        return Boolean.TRUE.equals(value);
    }

    /** A stored value as a Java value: a string, a BigDecimal, a Boolean, or the JSON of a list or struct. */
    static Object plain(JsonElement value) {
        if (value == null || value.isJsonNull()) return null;
        if (!value.isJsonPrimitive()) return value;
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isNumber()) return primitive.getAsBigDecimal();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        return primitive.getAsString();
    }

    private static JsonElement json(Object value) {
        if (value == null) return null;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        return new JsonPrimitive(value.toString());
    }

    /** Compares two values with an operator of the DSL (=, !=, <, <=, >, >=, like). */
    static boolean compare(Object left, String operator, Object right) {
        if (left == null || right == null) {
            return operator.equals("=") ? left == right : operator.equals("!=") && left != right;
        }
        if (operator.equalsIgnoreCase("like")) {
            String regex = Arrays.stream(right.toString().split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
            return left.toString().matches(regex);
        }
        int order = order(left, right);
        switch (operator) {
            case "=": return order == 0;
            case "!=": return order != 0;
            case "<": return order < 0;
            case "<=": return order <= 0;
            case ">": return order > 0;
            case ">=": return order >= 0;
            default: throw new IllegalArgumentException("Unknown operator " + operator);
        }
    }

    /** Orders numbers and dates (Atlas's format or milliseconds) by value, other values by their text; null first. */
    static int order(Object left, Object right) {
        if (left == null || right == null) return left == null ? (right == null ? 0 : -1) : 1;
        Double x = number(left);
        Double y = number(right);
        if (x != null && y != null) return Double.compare(x, y);
        return left.toString().compareTo(right.toString());
    }

    private static Double number(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (!(value instanceof String)) return null;
        String text = (String) value;
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            return date != null && position.getIndex() == text.length() ? (double) date.getTime() : null;
        }
    }
}
