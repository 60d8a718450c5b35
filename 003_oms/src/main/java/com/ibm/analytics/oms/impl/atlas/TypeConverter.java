package com.ibm.analytics.oms.impl.atlas;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.model.OMArrayType;
import com.ibm.analytics.oms.model.OMDataType;
import com.ibm.analytics.oms.model.OMMapType;
import com.ibm.analytics.oms.model.OMPrimitiveType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that convert attribute values between the Atlas wire form and Java objects,
 * driven by an OMDataType; arrays and maps are converted element by element through recursion.
 */
public class TypeConverter {
    /**
     * Receives a atlas attribute value, and its corresponding data type, and converts it into a java object value
     * @param type - The OMDataType representing the type of the object to be converted
     * @param toConvert - The value to be converted from atlas representation to its corresponding java representation.
     * @return The java object representation of the atlas object
     * @throws OMException
     */
    public static Object atlasToJava(
            OMDataType type,
            Object toConvert) throws OMException {
        // A null value converts to null for every type, so list elements and map entries may be
        // null without failing.
        if (toConvert == null) {
            return null;
        }

        // Container types are checked before the value's runtime class, because a list or map must
        // be converted per element rather than stringified.
        if (type instanceof OMArrayType) {
            return getValueFromList(type, toConvert);
        }

        if (type instanceof OMMapType) {
            return getValueFromMap(type, toConvert);
        }

        // Numbers are narrowed directly so that, for example, a JSON integer 42 declared as LONG
        // becomes 42L without a round trip through a string.
        if (toConvert instanceof Number){
            return getValueFromNumber(type, (Number) toConvert);
        }

        // Anything else is parsed from its string form, so a declared INTEGER arriving as "42"
        // still yields 42.
        return getValueFromString(type, String.valueOf(toConvert));
    }

    /**
     * Helper method for deserialising a map value from an atlas entity to a corresponding java object representing
     * the map
     * @param type - The data type of the atlas map to be deserialised
     * @param toConvert - The atlas map to be deserialised into its java representation
     * @return - The java representation of the atlas map
     * @throws OMException
     */
    private static Object getValueFromMap(
            OMDataType type,
            Object toConvert) throws OMException {
        // The cast assumes the value is a Map whenever the type is a map type; any other value
        // throws ClassCastException.
        OMMapType mapType = (OMMapType) type;
        Map<Object, Object> existing = (Map<Object, Object>) toConvert;
        Map<Object, Object> result = new HashMap<>(existing.size());
        OMDataType keyType = mapType.getKeyType();
        OMDataType valueType = mapType.getValueType();
        for (Map.Entry<Object, Object> entry : existing.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Keys are converted as well, so two distinct keys that convert to equal values
            // collapse into one entry, and the later one wins.
            Object convertedKey = atlasToJava(keyType, key);
            Object convertedValue = atlasToJava(valueType, value);
            result.put(convertedKey, convertedValue);
        }
        return result;
    }

    /**
     * Helper method for deserialising a list of attribute values from an atlas entity into a corresponding java object
     * representing the list
     * @param type - The data type of the atlas list to be deserialised
     * @param toConvert - The atlas list to be deserialised into its java representation
     * @return The java representation of the list
     * @throws OMException
     */
    private static Object getValueFromList(OMDataType type, Object toConvert) throws OMException{
        OMArrayType arrayType = (OMArrayType) type;
        // The cast assumes the value is a List whenever the type is an array type; any other value
        // throws ClassCastException.
        List<Object> existing = (List<Object>) toConvert;
        List<Object> result = new ArrayList<>(existing.size());
        OMDataType elementType = arrayType.getElementType();
        for (Object o : existing) {
            result.add(atlasToJava(elementType, o));
        }
        return result;
    }

    /**
     * Helper method for converting an atlas attribute value in the form of a string to its corresponding java
     * representation
     * @param type - The data type of the atlas attribute to be converted
     * @param stringValue - The atlas value stored as a string that will be converted to a java type
     * @return The java representation of the atlas object
     * @throws OMException
     */
    private static Object getValueFromString(OMDataType type, String stringValue) throws OMException {
        // Type names are compared ignoring case, so a type named "Integer" matches INTEGER as
        // well.
        String typeName = type.getName();
        if(typeName.equalsIgnoreCase(OMPrimitiveType.STRING.getName())) {
            return stringValue;
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.BOOLEAN.getName())) {
            // Boolean.valueOf returns false for any text other than "true" in any case, so
            // malformed input never fails here.
            return Boolean.valueOf(stringValue);
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.DATE.getName())) {
            return AtlasUtils.deserializeDate(stringValue);
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.BYTE.getName())) {
            // The numeric parsers throw NumberFormatException on text that is not a number or that
            // falls out of range, for example "300" for BYTE.
            return Byte.valueOf(stringValue);
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.SHORT.getName())) {
            return Short.valueOf(stringValue);
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.INTEGER.getName())) {
            return Integer.valueOf(stringValue);
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.LONG.getName())) {
            return Long.valueOf(stringValue);
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.FLOAT.getName())) {
            return Float.valueOf(stringValue);
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.DOUBLE.getName())) {
            return Double.valueOf(stringValue);
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.BIG_INTEGER.getName())) {
            return new BigInteger(stringValue, 10);
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.BIG_DECIMAL.getName())) {
            return new BigDecimal(stringValue);
        } else {
            // Unsupported types fail with an unchecked exception rather than OMException.
            throw new UnsupportedOperationException(type.toString() + " is not supported at this time.");
        }
    }

    /**
     * Helper method for converting number types in atlas to their corresponding java representation
     * @param type - The data type of the atlas number to be deserialised
     * @param number - The number to be deserialised
     * @return The java representation of the atlas number
     */
    private static Object getValueFromNumber(OMDataType type, Number number) {
        // The narrowing calls truncate and wrap without error: 300 as BYTE gives 44, and 3.9 as
        // INTEGER gives 3.
        String typeName = type.getName();
        if(typeName.equalsIgnoreCase(OMPrimitiveType.BYTE.getName())) {
            return number.byteValue();
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.SHORT.getName())){
            return number.shortValue();
        } else if(typeName.equalsIgnoreCase(OMPrimitiveType.INTEGER.getName())){
            return number.intValue();
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.LONG.getName())){
            return number.longValue();
        } else if(typeName.equalsIgnoreCase(OMPrimitiveType.FLOAT.getName())){
            return number.floatValue();
        } else if(typeName.equalsIgnoreCase(OMPrimitiveType.DOUBLE.getName())){
            return number.doubleValue();
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.BIG_DECIMAL.getName())){
            if(number instanceof BigDecimal){
                return (BigDecimal) number;
            } else {
                // Going through double keeps about 15 to 17 significant digits, so a long that
                // double cannot hold exactly is converted from its long value instead.
                BigDecimal viaDouble = BigDecimal.valueOf(number.doubleValue());
                if (number instanceof Long
                        && viaDouble.compareTo(BigDecimal.valueOf(number.longValue())) != 0) {
                    return BigDecimal.valueOf(number.longValue());
                }
                return viaDouble;
            }
        } else if(typeName.equalsIgnoreCase(OMPrimitiveType.BIG_INTEGER.getName())){
            if (number instanceof BigInteger){
                return (BigInteger)number;
            } else {
                // Going through long truncates fractions, so 2.7 becomes 2, and values beyond the
                // long range do not convert faithfully.
                return BigInteger.valueOf(number.longValue());
            }
        } else {
            // STRING, BOOLEAN and DATE land here when the value is numeric, so a date sent as
            // epoch millis is rejected on this path.
            throw new UnsupportedOperationException(
                    "Unrecognized number: " + number  + " of type " + number.getClass());
        }
    }

    /**
     * Based on the atlas string representation of an atlas primitive, returns the corresponding OMPrimitive type enum
     * @param atlasTypeName - The string name of the primitive type to convert to an OMPrimitive
     * @return The OMPrimitive enum represented by the given atlas string
     */
    public static OMPrimitiveType getPrimiveType(String atlasTypeName) {
        // Matching is exact and case sensitive, and a null name throws NullPointerException.
        if (atlasTypeName.equals("byte")) {
            return OMPrimitiveType.BYTE;
        } else if (atlasTypeName.equals("short")) {
            return  OMPrimitiveType.SHORT;
        } else if (atlasTypeName.equals("int")) {
            return   OMPrimitiveType.INTEGER;
        } else if (atlasTypeName.equals("long")) {
            return   OMPrimitiveType.LONG;
        } else if(atlasTypeName.equals("float")) {
            return   OMPrimitiveType.FLOAT;
        } else if(atlasTypeName.equals("double")) {
            return   OMPrimitiveType.DOUBLE;
        } else if(atlasTypeName.equals("boolean")) {
            return   OMPrimitiveType.BOOLEAN;
        } else if (atlasTypeName.equals("date")){
            return   OMPrimitiveType.DATE;
        } else if (atlasTypeName.equals("string")) {
            return   OMPrimitiveType.STRING;
        } else if(atlasTypeName.equals("biginteger")) {
            return   OMPrimitiveType.BIG_INTEGER;
        } else if (atlasTypeName.equals("bigdecimal")) {
            return   OMPrimitiveType.BIG_DECIMAL;
        } else{
            throw new UnsupportedOperationException(atlasTypeName + " is not supported at this time.");
        }
    }

    /**
     * Converts the OMDataType into an Atlas data type string
     * @param type - The OMPrimitiveType enum pertaining to the string representation of the atlas primitive type
     * @return String representation of the OMPrimitiveType pertaining to atlas
     */
    public static String getAtlasPrimitiveTypeName(OMPrimitiveType type){
        // This is the inverse of getPrimiveType; both mappings must be kept in step so that names
        // round-trip.
        String typeName = type.getName();
        if(typeName.equalsIgnoreCase(OMPrimitiveType.BYTE.getName())) {
            return "byte";
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.SHORT.getName())){
            return "short";
        } else if(typeName.equalsIgnoreCase(OMPrimitiveType.INTEGER.getName())){
            return "int";
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.LONG.getName())){
            return "long";
        } else if(typeName.equalsIgnoreCase(OMPrimitiveType.FLOAT.getName())){
            return "float";
        } else if(typeName.equalsIgnoreCase(OMPrimitiveType.DOUBLE.getName())){
            return "double";
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.BOOLEAN.getName())) {
            return "boolean";
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.DATE.getName())) {
            return "date";
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.STRING.getName())) {
            return "string";
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.BIG_INTEGER.getName())) {
            return "biginteger";
        } else if (typeName.equalsIgnoreCase(OMPrimitiveType.BIG_DECIMAL.getName())) {
            return "bigdecimal";
        } else {
            throw new UnsupportedOperationException(type.toString() + " is not supported at this time.");
        }
    }

    /**
     * Converts a java object attribute into a corresponding JSON compliant object that can be used in a typesdef
     * defintion
     * @param type - The data type fo the object to be converted
     * @param attrValue - The object to be converted into a JSON compliant representation
     * @return The given attribute value in a JSON compliant format
     */
    public static Object javaToAtlas(OMDataType type, Object attrValue) {
        if(attrValue == null){
            return null;
        }
        // DATE is compared by identity, since it is an enum constant, and accepts a Date, epoch
        // millis as a Number, or an already serialized String.
        if(type == OMPrimitiveType.DATE) {
            Date toConvert = null;
            if (attrValue instanceof Date){
                toConvert = (Date)attrValue;
            }
            if (attrValue instanceof  Number) {
                long l = ((Number)attrValue).longValue();
                toConvert = new Date(l);
            }
            if (attrValue instanceof String) {
                // Strings are returned unchanged and are assumed to be in serialized form already.
                return attrValue;
            }
            if(toConvert != null) {
                return AtlasUtils.serializeDate(toConvert);
            }
            throw new UnsupportedOperationException("Cannot convert " + attrValue.getClass().getName() + " to Date");
        }

        // Each array element is converted with the element type, so nested containers and dates
        // are handled recursively.
        if(type instanceof OMArrayType) {
            OMArrayType arrayType = (OMArrayType) type;
            List<Object> result = new ArrayList<>();
            for (Object element : (List<Object>)attrValue) {
                Object elementValueToSerialize = javaToAtlas(arrayType.getElementType(), element);
                result.add(elementValueToSerialize);
            }
            return result;
        }

        if(type instanceof OMMapType) {
            Map<Object, Object> mapValue = (Map<Object, Object>)attrValue;
            OMMapType mapType = (OMMapType) type;
            Map<Object, Object> result = new HashMap<>();
            for (Map.Entry<Object, Object> mapEntry : mapValue.entrySet()) {
                Object keyToSerialize = javaToAtlas(mapType.getKeyType(), mapEntry.getKey());
                Object valueToSerialize = javaToAtlas(mapType.getValueType(), mapEntry.getValue());
                result.put(keyToSerialize, valueToSerialize);
            }
            return result;
        }

        // primitive types: no conversion required
        return  attrValue;
    }
}
