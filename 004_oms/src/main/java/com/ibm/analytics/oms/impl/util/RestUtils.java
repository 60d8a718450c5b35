/*
 * Configures the Gson used for REST payloads. A factory reads polymorphic model types as the
 * subclass they were written from. Adapters cover instances, attribute maps, built-in and
 * primitive types, and resolvable classes and references. The class lookup and the proxy resolver
 * passed in are held by adapters, so a Gson built here works only with the lookup and resolver it
 * was given.
 */
package com.ibm.analytics.oms.impl.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ibm.analytics.oms.impl.IOMClassLookup;
import com.ibm.analytics.oms.impl.IProxyResolver;
import com.ibm.analytics.oms.impl.util.gson.BuiltInTypeAdapter;
import com.ibm.analytics.oms.impl.util.gson.IOMInstanceAdapter;
import com.ibm.analytics.oms.impl.util.gson.PolymorphicTypeAdapterFactory;
import com.ibm.analytics.oms.impl.util.gson.PrimitiveTypeDeserializer;
import com.ibm.analytics.oms.impl.util.gson.ResolvableAdapter;
import com.ibm.analytics.oms.impl.util.gson.SerializableMapGsonAdapter;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.model.OMBuiltInType;
import com.ibm.analytics.oms.model.OMPrimitiveType;
import com.ibm.analytics.oms.model.impl.ResolvableOMClass;
import com.ibm.analytics.oms.model.impl.ResolvableOMReference;

/**
 * Builds the Gson that writes and reads the metadata requests and responses sent over REST.
 */
public class RestUtils {

	/**
	 * Types are resolved through the lookup, and instances read back resolve their proxies through
	 * the resolver.
	 */
	public static GsonBuilder createGsonBuilder(IOMClassLookup lookup, IProxyResolver proxyResolver) {
		// registerTypeAdapter binds only the exact named type, not its subclasses, so the
		// IOMInstance adapter applies to values declared as IOMInstance. The factory, by contrast,
		// is asked about every type and claims any OMPolymorphicType subtype.
		return new GsonBuilder()
				.registerTypeAdapterFactory(new PolymorphicTypeAdapterFactory())
				.registerTypeAdapter(IOMInstance.class, new IOMInstanceAdapter(proxyResolver))
				.registerTypeAdapter(SerializableMap.class, new SerializableMapGsonAdapter())
				.registerTypeAdapter(OMBuiltInType.class, new BuiltInTypeAdapter())
				.registerTypeAdapter(OMPrimitiveType.class, new PrimitiveTypeDeserializer())
				.registerTypeAdapter(ResolvableOMClass.class, new ResolvableAdapter<ResolvableOMClass>(lookup))
				.registerTypeAdapter(ResolvableOMReference.class, new ResolvableAdapter<ResolvableOMReference>(lookup));
	}

	/**
	 * Builds a new Gson on each call; a caller that needs extra settings takes createGsonBuilder
	 * and adds them before create.
	 */
	public static Gson createGsonInstance(IOMClassLookup lookup, IProxyResolver proxyResolver) {
		return createGsonBuilder(lookup, proxyResolver).create();
	}
}
