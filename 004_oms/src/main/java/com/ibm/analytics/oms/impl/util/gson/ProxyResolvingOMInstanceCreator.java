/*
 * Gson instance creator that returns the single IOMInstance given at construction for every
 * request, whatever type is asked for, so Gson fills in that existing object.
 */
package com.ibm.analytics.oms.impl.util.gson;

import com.google.gson.InstanceCreator;
import com.ibm.analytics.oms.instance.IOMInstance;

import java.lang.reflect.Type;

public class ProxyResolvingOMInstanceCreator implements InstanceCreator<IOMInstance> {

	private IOMInstance proxy_;

	public ProxyResolvingOMInstanceCreator(IOMInstance proxy) {
		proxy_ = proxy;
	}

	@Override
	public IOMInstance createInstance(Type type) {
		return proxy_;
	}

}
