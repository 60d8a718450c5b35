/*
 * Loads the client's settings into one Properties per instance. It first reads oms.properties from
 * the class path, then copies every system property over it. All getters read that merged view,
 * and the typed getters parse the value again on each call.
 */
package com.ibm.analytics.oms.impl.util;

import com.ibm.analytics.oms.exception.OMException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The client's settings: the class path resource oms.properties when there is one, with the
 * system properties of the same names taking precedence.
 */
public class OmConfiguration {
	public static final String CONFIGURATION_RESOURCE = "oms.properties";

	private final Properties properties_ = new Properties();

	public OmConfiguration() throws OMException {
		// The thread's context class loader is tried first, and this class's own loader when the
		// thread has none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = OmConfiguration.class.getClassLoader();
		}
		try (InputStream in = loader.getResourceAsStream(CONFIGURATION_RESOURCE)) {
			// A missing resource is not an error; the settings then come only from the system
			// properties.
			if (in != null) {
				properties_.load(in);
			}
		} catch (IOException e) {
			throw new OMException("Cannot read " + CONFIGURATION_RESOURCE, e);
		}
		// Because putAll runs after load, a system property with the same key overwrites the
		// file's value, so -Doms.auth.endpoint.token=X wins over the file.
		properties_.putAll(System.getProperties());
	}

	/**
	 * Null when the setting is absent.
	 */
	public String getProperty(String key) {
		return properties_.getProperty(key);
	}

	public boolean getProperty(String key, boolean defaultValue) {
		String value = getProperty(key);
		// Any value other than "true", ignoring case and after trimming, reads as false; for
		// example " yes " gives false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public boolean hasProperty(String key) {
		return getProperty(key) != null;
	}

	public String getRequiredProperty(String key) throws OMException {
		String value = getProperty(key);
		if (value == null) {
			throw new OMException("The required setting " + key + " is missing from " + CONFIGURATION_RESOURCE
					+ " and the system properties");
		}
		return value;
	}

	/**
	 * An absent key makes getProperty return null, and trim then throws NullPointerException; a
	 * non-numeric value throws NumberFormatException.
	 */
	public long getLongProperty(String key) {
		return Long.parseLong(getProperty(key).trim());
	}

	public int getIntegerProperty(String key) {
		return Integer.parseInt(getProperty(key).trim());
	}
}
