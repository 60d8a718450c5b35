/*
 * Defines a fixed set of eleven built-in data types, each a singleton made immutable as it is
 * built, plus a read-only map from type name to instance. The constructor is private, so these
 * constants are the only instances, and callers can compare primitive types by identity.
 */
package com.ibm.analytics.oms.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class OMPrimitiveType extends OMDataType {

    public static final OMPrimitiveType BYTE = new OMPrimitiveType("byte");
    public static final OMPrimitiveType SHORT = new OMPrimitiveType("short");
    public static final OMPrimitiveType INTEGER = new OMPrimitiveType("int");
    public static final OMPrimitiveType LONG = new OMPrimitiveType("long");
    public static final OMPrimitiveType FLOAT = new OMPrimitiveType("float");
    public static final OMPrimitiveType DOUBLE = new OMPrimitiveType("double");
    public static final OMPrimitiveType BOOLEAN = new OMPrimitiveType("boolean");
    public static final OMPrimitiveType DATE = new OMPrimitiveType("date");
    public static final OMPrimitiveType STRING = new OMPrimitiveType("string");
    public static final OMPrimitiveType BIG_INTEGER = new OMPrimitiveType("biginteger");
    public static final OMPrimitiveType BIG_DECIMAL = new OMPrimitiveType("bigdecimal");

    /**
     * Must stay below the constants: static fields initialise in text order, so if it were placed
     * above them the builder would see null constants and fail on getName().
     */
    public static final Map<String, OMPrimitiveType> VALUES = buildPrimitiveTypesMap();

    private OMPrimitiveType(String name) {
        super(name);
        setImmutable();
    }

    /**
     * Keys come from each constant's name, so VALUES.get("int") returns INTEGER and
     * VALUES.get("integer") returns null; the returned map cannot be modified.
     */
    private static Map<String, OMPrimitiveType> buildPrimitiveTypesMap() {
        final Map<String, OMPrimitiveType> result = new HashMap<String, OMPrimitiveType>(11);
        result.put(BYTE.getName(), BYTE);
        result.put(SHORT.getName(), SHORT);
        result.put(INTEGER.getName(), INTEGER);
        result.put(LONG.getName(), LONG);
        result.put(FLOAT.getName(), FLOAT);
        result.put(DOUBLE.getName(), DOUBLE);
        result.put(BOOLEAN.getName(), BOOLEAN);
        result.put(DATE.getName(), DATE);
        result.put(STRING.getName(), STRING);
        result.put(BIG_INTEGER.getName(), BIG_INTEGER);
        result.put(BIG_DECIMAL.getName(), BIG_DECIMAL);

        return Collections.unmodifiableMap(result);
    }
}
