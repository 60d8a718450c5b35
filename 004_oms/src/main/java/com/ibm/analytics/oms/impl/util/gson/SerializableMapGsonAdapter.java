/*
 * Writes string-keyed maps as JSON arrays that record each value's runtime class, so the values
 * can be read back with their original types. Each map entry becomes an object with "name", "type"
 * and "value"; list elements become objects with "type" and "value", and nested lists and maps are
 * encoded the same way recursively. Reading reverses this: the class name under "type" is loaded
 * through the thread's context class loader. Lists and maps are rebuilt here, and every other
 * value is left to Gson's context with that class.
 */
package com.ibm.analytics.oms.impl.util.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ibm.analytics.oms.impl.util.SerializableMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class SerializableMapGsonAdapter implements JsonSerializer<Map<String, ?>>,
    					JsonDeserializer<Map<String, ?>>  {
	
	private static final String ATTRIBUTE_VALUE = "value";
	private static final String ATTRIBUTE_TYPE = "type";
	private static final String ATTRIBUTE_NAME = "name";

	@Override
	public JsonElement serialize(Map<String, ?> src, Type typeOfSrc, JsonSerializationContext context) {
		return serializeMap(src, context);
	}

	/**
	 * Example: a map holding "a" to the Integer 1 becomes
	 * [{"name":"a","type":"java.lang.Integer","value":1}]; the array order follows the source
	 * map's iteration order.
	 */
	private JsonElement serializeMap(Map<String, ?> src, JsonSerializationContext context) {
		JsonArray result = new JsonArray();
		for (Map.Entry<String, ?> entry : src.entrySet()) {
			JsonObject arrayEntry = new JsonObject();
			// add the name
			arrayEntry.addProperty(ATTRIBUTE_NAME, entry.getKey());
			// add the rest of the properties
			addSerializedValueProperties(context, entry.getValue(), arrayEntry);
			
			
			result.add(arrayEntry);
		}
		return result;
	}

	private JsonElement serializeAttributeValue(JsonSerializationContext context, Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		// Lists and maps are checked before falling back to Gson so that their elements get their
		// own type record; a List stored as a map value keeps each element's class.
		if (value instanceof List) {
			return serializeList((List) value, context);
		}
		if (value instanceof Map) {
			return serializeMap((Map) value, context);
		}
		return context.serialize(value, value.getClass());
	}
	
	private JsonElement serializeList(List value, JsonSerializationContext context) {
		JsonArray result = new JsonArray();
		for (Object o : value) {
			JsonObject listEntry = new JsonObject();
			addSerializedValueProperties(context, o, listEntry);
			result.add(listEntry);
		}
		
		return result;
	}
	
	private void addSerializedValueProperties(JsonSerializationContext context,
										   Object o, 
										   JsonObject wrapperObj) {
		// A null value gets no "type" property and a JSON null "value"; readValue returns null for
		// it before looking for a type.
		if (o != null) {
			wrapperObj.addProperty(ATTRIBUTE_TYPE, o.getClass().getName());
		}
		JsonElement serializedValue = serializeAttributeValue(context, o);
		wrapperObj.add(ATTRIBUTE_VALUE, serializedValue);

	}
	

	@Override
	public Map<String, ?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// The top-level result is created as a SerializableMap whatever Map type Gson asked for;
		// createInstance uses a HashMap only if SerializableMap cannot be instantiated.
		return deserializeMap(json, SerializableMap.class, context);
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, ?> deserializeMap(JsonElement json, Class mapType, JsonDeserializationContext context) {
		// A nested map is recreated as its recorded class, for example java.util.TreeMap, when
		// that class has an accessible no-argument constructor; otherwise a HashMap is used.
		Map<String, Object> result = (Map<String, Object>) createInstance(mapType, HashMap.class);
		JsonArray array = json.getAsJsonArray();
		for (JsonElement arrayEntry : array) {
			JsonObject entryObj = arrayEntry.getAsJsonObject();
			String attributeName = entryObj.get(ATTRIBUTE_NAME).getAsString();
			Object deserializedValue = readValue(context, entryObj);
			result.put(attributeName, deserializedValue);
		}
		return result;
	}
	


	private Object deserializeValue(JsonDeserializationContext context,
									JsonElement serializedValue, Class type) 
	{
		
		// List and Map match by assignability, so any recorded implementation such as
		// java.util.LinkedList is rebuilt here. Other collections, such as Sets, were written by
		// Gson directly and are read back by it.
		if (List.class.isAssignableFrom(type)) {
			return deserializeList(serializedValue, type, context);
		}
		if (Map.class.isAssignableFrom(type)) {
			return deserializeMap(serializedValue, type, context);
		}
		return context.deserialize(serializedValue, type);
	}

	private Object deserializeList(JsonElement serializedValue, Class type,
			JsonDeserializationContext context) {
		@SuppressWarnings("unchecked")
		List result = (List) createInstance(type, ArrayList.class);
		JsonArray valueAsArray = serializedValue.getAsJsonArray();
		for (JsonElement element : valueAsArray) {
			JsonObject jsonObject = element.getAsJsonObject();
			Object deserializedValue = readValue(context, jsonObject);
			result.add(deserializedValue);
		}
		return result;
	}

	private Object readValue(JsonDeserializationContext context,
			JsonObject jsonObject) {
		JsonElement elementValue = jsonObject.get(ATTRIBUTE_VALUE);
		// An absent "value" and an explicit JSON null both mean null, and the type is not read in
		// either case.
		if (elementValue == null || elementValue==JsonNull.INSTANCE) {
			return null;
		}
		
		Class elementType = readType(jsonObject);
		Object deserializedValue = deserializeValue(context, elementValue, elementType);
		return deserializedValue;
	}

	private Class readType(JsonObject entryObj) {
		String attributeType = entryObj.get(ATTRIBUTE_TYPE).getAsString();
		try {
			// An unknown class name is reported as a JsonParseException that wraps the
			// ClassNotFoundException.
			return Thread.currentThread().getContextClassLoader().loadClass(attributeType);
		} catch (ClassNotFoundException e) {
			throw new JsonParseException("The specified attribute type " + attributeType + " could not be found", e);
		}
	}

	// falls back to the default class if the original one cannot be instantiated
	private <T> T createInstance(Class<? extends T> originalClass, Class<? extends T> defaultClass) {
		// SecurityException, IllegalAccessException and InstantiationException from the first
		// attempt are swallowed so the default class is tried; only a failure of the default
		// propagates, as a JsonParseException.
		try {
			T newInstance = originalClass.newInstance();
			return newInstance;
		} catch (SecurityException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
		
		try {
			return defaultClass.newInstance();
		} catch (InstantiationException e) {
			throw new JsonParseException(e);
		} catch (IllegalAccessException e) {
			throw new JsonParseException(e);
		}
	}

}
