package com.ibm.analytics.oms.impl.util;

import java.util.HashMap;

/**
 * The attribute and search values of an instance, by name; SerializableMapGsonAdapter writes each
 * value with its class so that it reads back as the same type.
 */
public class SerializableMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
