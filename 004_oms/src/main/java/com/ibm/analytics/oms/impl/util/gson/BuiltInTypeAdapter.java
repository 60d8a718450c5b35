/*
 * Converts OMBuiltInType values to and from a JSON object that holds only the type's name. The
 * deserialize method reads that name back and looks it up in OMBuiltInType.VALUES, so a round trip
 * returns the registered value rather than a new object.
 */
package com.ibm.analytics.oms.impl.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ibm.analytics.oms.model.OMBuiltInType;

import java.lang.reflect.Type;

public class BuiltInTypeAdapter implements
		JsonSerializer<OMBuiltInType>, JsonDeserializer<OMBuiltInType> {

	@Override
	public OMBuiltInType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		JsonElement nameElement = json.getAsJsonObject().get("name");
		String name = nameElement.getAsString();
		// A name not found in VALUES yields null here rather than an exception, unlike
		// PrimitiveTypeDeserializer.
		return OMBuiltInType.VALUES.get(name);
	}

	@Override
	public JsonElement serialize(OMBuiltInType src, Type typeOfSrc, JsonSerializationContext context) {
		if (src == null) {
			return null;
		}
		JsonObject result = new JsonObject();
		// only the name is written; deserialize looks the type up by it
		result.addProperty("name", src.getName());
		return result;
	}

}
