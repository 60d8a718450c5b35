/*
 * Keyed annotation whose main value and extra named attributes share one map, the value sitting
 * under a reserved attribute name.
 */
package com.ibm.analytics.oms.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple class to represent an annotation which attaches to various OMF classes.
 */
public class OMAnnotation {

	/**
	 * Since the value shares the map, setAttribute with this same name overwrites what getValue
	 * returns.
	 */
	private static final String VALUE = "__value__";

	private final String key_;
	private final Map<String, String> attributes_ = new HashMap<String, String>();

	public OMAnnotation(String key, String value) {
		key_ = key;
		setValue(value);
	}

	public OMAnnotation(String name) {
		key_ = name;
	}

	public String getValue() {
		return attributes_.get(VALUE);
	}

	public String setValue(String value) {
		return attributes_.put(VALUE, value);
	}

	public void setAttribute(String name, String value) {
		attributes_.put(name, value);
	}

	public String getAttribute(String name) {
		return attributes_.get(name);
	}

	public String getKey() {
		return key_;
	}
}
