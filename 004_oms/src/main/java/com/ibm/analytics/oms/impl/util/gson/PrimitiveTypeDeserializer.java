/*
 * Rebuilds an OMPrimitiveType by reading the "name_" property of a JSON object and returning the
 * matching registered value from OMPrimitiveType.VALUES.
 */
package com.ibm.analytics.oms.impl.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ibm.analytics.oms.model.OMPrimitiveType;

import java.lang.reflect.Type;

public class PrimitiveTypeDeserializer implements JsonDeserializer<OMPrimitiveType> {

	@Override
	public OMPrimitiveType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		String name = json.getAsJsonObject().get("name_").getAsString();
		OMPrimitiveType type = OMPrimitiveType.VALUES.get(name);
		// A name with no registered type is rejected with a JsonParseException instead of
		// returning null.
		if (type == null) {
			throw new JsonParseException("Unknown primitive type: " + name);
		}
		return type;
	}

}
