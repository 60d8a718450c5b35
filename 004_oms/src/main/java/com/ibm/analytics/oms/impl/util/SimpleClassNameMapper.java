package com.ibm.analytics.oms.impl.util;

/**
 * Maps a class to its simple name, for generated code that imports the class.
 */
public class SimpleClassNameMapper implements Mapper<Class<?>, String> {

	@Override
	public String map(Class<?> input) {
		return input.getSimpleName();
	}
}
