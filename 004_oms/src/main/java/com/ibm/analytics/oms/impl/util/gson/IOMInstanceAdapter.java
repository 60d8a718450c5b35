/*
 * Reads and writes IOMInstance values through Gson using concrete instance classes. On read, the
 * JSON is always decoded as InternalOMInstance, which then gets the resolver passed to the
 * constructor. On write, delegating wrappers are unwrapped down to an AbstractOMInstance, and
 * Gson's context serializes that object.
 */
package com.ibm.analytics.oms.impl.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.IProxyResolver;
import com.ibm.analytics.oms.instance.AbstractOMInstance;
import com.ibm.analytics.oms.instance.DelegatingOMInstance;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.instance.impl.InternalOMInstance;

import java.lang.reflect.Type;

public class IOMInstanceAdapter implements
		JsonDeserializer<IOMInstance>, JsonSerializer<IOMInstance> {

	private IProxyResolver proxyResolver_;

	public IOMInstanceAdapter(IProxyResolver proxyResolver) {
		proxyResolver_ = proxyResolver;
	}

	@Override
	public IOMInstance deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// we need to deserialize it first, then we add the proxy resolver
		// so proxies can be resolved at a later time
		InternalOMInstance instance = context.deserialize(json, InternalOMInstance.class);
		instance.setProxyResolver(proxyResolver_);
		return instance;
	}

	@Override
	public JsonElement serialize(IOMInstance src, Type typeOfSrc, JsonSerializationContext context) {
		IOMInstance toSerialize = getValueToSerialize(src);
		// The value handed to Gson is an AbstractOMInstance declared under that class, not under
		// the IOMInstance interface this adapter handles.
		return context.serialize(toSerialize, AbstractOMInstance.class);
	}

	/**
	 * Unwraps recursively: each DelegatingOMInstance is prepared for serialization first, then its
	 * delegate is examined, so a chain of delegates ends at the first AbstractOMInstance. A
	 * failure in prepareForSerialization, or any other IOMInstance implementation, becomes an
	 * unchecked RuntimeException, since Gson's serialize signature declares no checked exceptions.
	 */
	private AbstractOMInstance getValueToSerialize(IOMInstance obj) {
		if (obj instanceof AbstractOMInstance) {
			return (AbstractOMInstance) obj;
		}
		if (obj instanceof DelegatingOMInstance) {
			try {
				DelegatingOMInstance delegatingInstance = (DelegatingOMInstance) obj;
				delegatingInstance.prepareForSerialization();
				return getValueToSerialize(delegatingInstance.getDelegate());
			} catch (OMException e) {
				throw new RuntimeException("Cannot serialize " + obj + " of type " + obj.getClass().getName(), e);
			}
		}
		throw new RuntimeException("Cannot serialize " + obj + " of type " + obj.getClass().getName());
	}

}
