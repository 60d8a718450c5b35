/*
 * Gson instance creator for AbstractResolvable subclasses. It builds the requested class through
 * its no-argument constructor and gives the new object the class lookup passed in, so every
 * resolvable Gson fills can already look up classes.
 */
package com.ibm.analytics.oms.impl.util.gson;

import com.google.gson.InstanceCreator;
import com.ibm.analytics.oms.impl.IOMClassLookup;
import com.ibm.analytics.oms.model.impl.AbstractResolvable;

import java.lang.reflect.Type;

@SuppressWarnings("rawtypes")
public class ResolvableAdapter<CLASSTYPE extends AbstractResolvable> implements InstanceCreator<CLASSTYPE> {

	private IOMClassLookup lookup_;

	public ResolvableAdapter(IOMClassLookup lookup) {
		super();
		lookup_ = lookup;
	}

	@Override
	public CLASSTYPE createInstance(Type type) {
		@SuppressWarnings("unchecked")
		Class<CLASSTYPE> clazz = (Class<CLASSTYPE>) type;
		
		CLASSTYPE result = null;
		// If instantiation fails, the stack trace is printed and null is returned without a class
		// lookup being set.
		try {
			result = clazz.newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return result;
		} catch (InstantiationException e) {
			e.printStackTrace();
			return result;
		}
		result.setClassLookup(lookup_);
		return result;
	}
}
