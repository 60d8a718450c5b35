/*
 * Translates between Atlas type-name strings and OMPrimitiveType values, and classifies Atlas
 * names as primitive, array or map types. A fixed table, filled once in the static block, maps
 * each Atlas primitive name to a mapping element. The array and map helpers pull the element, key
 * and value names out with regexes and then check those names against the same table.
 */
package com.ibm.analytics.oms.impl.atlas;

import com.ibm.analytics.oms.model.OMPrimitiveType;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtlasTypeMapping {
    /**
     * Matches the whole string: "array<string>" gives element "string". The element name cannot
     * contain '>', so "array<map<int,string>>" does not match.
     */
    private static final Pattern ARRAY_TYPE_REGEX = Pattern.compile("array<([^>]+)>");
    /**
     * For "map<string,int>", group 1 is "string" and group 2 is "int"; spaces are kept, so
     * "map<string, int>" yields value " int", which is not in the table.
     */
    private static final Pattern MAP_TYPE_REGEX = Pattern.compile("map<([^,]+),([^>]+)>");

    private static final Map<String, AtlasTypeMappingElement> mapping_ = new HashMap<String, AtlasTypeMappingElement>();

    static {
        // Each OMPrimitiveType appears exactly once, so the reverse lookup by value gives a single
        // answer whatever the map's iteration order.
        mapping_.put("byte",       new AtlasTypeMappingElement("byte", OMPrimitiveType.BYTE));
        mapping_.put("short",      new AtlasTypeMappingElement("short", OMPrimitiveType.SHORT));
        mapping_.put("int",        new AtlasTypeMappingElement("int", OMPrimitiveType.INTEGER));
        mapping_.put("long",       new AtlasTypeMappingElement("long", OMPrimitiveType.LONG));
        mapping_.put("float",      new AtlasTypeMappingElement("float", OMPrimitiveType.FLOAT));
        mapping_.put("double",     new AtlasTypeMappingElement("double", OMPrimitiveType.DOUBLE));
        mapping_.put("boolean",    new AtlasTypeMappingElement("boolean", OMPrimitiveType.BOOLEAN));
        mapping_.put("date",       new AtlasTypeMappingElement("date", OMPrimitiveType.DATE));
        mapping_.put("string",     new AtlasTypeMappingElement("string", OMPrimitiveType.STRING));
        mapping_.put("biginteger", new AtlasTypeMappingElement("biginteger", OMPrimitiveType.BIG_INTEGER));
        mapping_.put("bigdecimal", new AtlasTypeMappingElement("bigdecimal", OMPrimitiveType.BIG_DECIMAL));
    }

    /**
     * Returns null for names not in the table, including composite names such as "array<int>".
     */
    public static OMPrimitiveType getPrimitiveType(String atlasTypeName) {
        AtlasTypeMappingElement mappingElem = mapping_.get(atlasTypeName);
        if (mappingElem == null) {
            return null;
        }

        return mappingElem.getOmDataType();
    }

    /**
     * Scans the table by value and returns null if omDataType has no entry.
     */
    public static String getAtlasPrimitiveTypeName(OMPrimitiveType omDataType) {
        for (Map.Entry<String, AtlasTypeMappingElement> mapEntry : mapping_.entrySet()) {
            AtlasTypeMappingElement mapElem = mapEntry.getValue();
            if (mapElem.getOmDataType().equals(omDataType)) {
                return mapElem.getAtlasTypeName();
            }
        }

        return null;
    }

    public static boolean isPrimitiveAtlasType(String atlasTypeName) {
        return mapping_.containsKey(atlasTypeName);
    }

    public static boolean isPrimitiveArrayAtlasType(String atlasTypeName) {
        String elementTypeName = getAtlasArrayElementType(atlasTypeName);
        if (elementTypeName == null) {
            return false;
        }

        // "array<int>" gives true, while "array<myType>" gives false.
        return mapping_.containsKey(elementTypeName);
    }

    public static boolean isArrayAtlasType(String atlasTypeName) {
        String elementTypeName = getAtlasArrayElementType(atlasTypeName);
        return elementTypeName != null;
    }

    public static String getAtlasArrayElementType(String atlasTypeName) {
        Matcher m = ARRAY_TYPE_REGEX.matcher(atlasTypeName);
        if (!m.matches()) {
            return null;
        }

        String elementTypeName = m.group(1);
        return elementTypeName;
    }

    /**
     * Both helpers return null for a non-map name; null is not a table key, so the result is
     * false.
     */
    public static boolean isPrimitiveMapAtlasType(String atlasTypeName) {
        String keyTypeName = getAtlasMapKeyType(atlasTypeName);
        String valueTypeName = getAtlasMapValueType(atlasTypeName);

        return (mapping_.containsKey(keyTypeName) && mapping_.containsKey(valueTypeName));
    }

    public static String getAtlasMapKeyType(String atlasTypeName) {
        Matcher m = MAP_TYPE_REGEX.matcher(atlasTypeName);
        if (!m.matches()) {
            return null;
        }

        String keyTypeName = m.group(1);
        return keyTypeName;
    }

    public static String getAtlasMapValueType(String atlasTypeName) {
        Matcher m = MAP_TYPE_REGEX.matcher(atlasTypeName);
        if (!m.matches()) {
            return null;
        }

        String valueTypeName = m.group(2);
        return valueTypeName;
    }

    /**
     * Accepts a plain primitive, an array of primitives, or a map whose key and value are both
     * primitive; "map<string,myType>" is false because "myType" is not in the table.
     */
    public static boolean isPrimitiveAtlasDataType(String atlasDataTypeName) {
        if (isPrimitiveAtlasType(atlasDataTypeName)) {
            return true;
        }

        if (isPrimitiveArrayAtlasType(atlasDataTypeName)) {
            return true;
        }

        if (isPrimitiveMapAtlasType(atlasDataTypeName)) {
            return true;
        }

        return false;
    }
}
