package com.ibm.analytics.oms.impl.util;

import com.ibm.analytics.oms.exception.OMException;

import java.lang.reflect.Type;

/**
 * A visitor over Java types: JavaModelConverter.convertType calls the method that matches the type
 * it is given.
 *
 * @param <T> what the conversion produces
 */
public interface TypeConverter<T> {
	/** An array, or a Collection with one type argument. */
	T convertCollection(Class<?> originalType, Type elementType) throws OMException;

	/** A Map with its key and value type arguments. */
	T convertMap(Class<?> originalType, Type keyType, Type valueType) throws OMException;

	/** Any other class. */
	T convertNormalType(Class<?> type) throws OMException;
}
