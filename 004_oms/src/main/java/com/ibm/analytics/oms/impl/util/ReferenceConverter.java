/*
 * Resolves what a reference getter points to, as the callbacks JavaModelConverter.convertType
 * dispatches to. A single value and a collection of a modeled class both end in convertNormalType.
 * It checks that the class implements IOMInstance, then converts it through
 * JavaModelConverter.convertModeledType with the map of models being built. Map-typed references
 * fail validation.
 */
package com.ibm.analytics.oms.impl.util;

import com.ibm.analytics.oms.annotations.OmsReferenceGetter;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.model.OMClassType;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * An implementation of the TypeConverter interface that finds the class type a reference getter
 * points to: the modeled class itself, or the element type of a collection of them.
 */
public class ReferenceConverter implements TypeConverter<ReferenceConversionResult> {
	private final OmsReferenceGetter refDef_;
	/**
	 * Held as given, not copied, and handed to each convertModeledType call.
	 */
	private final Map<Class<? extends IOMInstance>, OMClassType> modelsUnderConstruction_;

	public ReferenceConverter(OmsReferenceGetter refDef,
			Map<Class<? extends IOMInstance>, OMClassType> modelsUnderConstruction) {
		refDef_ = refDef;
		modelsUnderConstruction_ = modelsUnderConstruction;
	}

	@Override
	public ReferenceConversionResult convertCollection(Class<?> originalType, Type elementType) throws OMException {
		// Only a plain Class element passes: List<Foo> yields Foo, while an element such as List<?
		// extends Foo> or List<List<Foo>> is a wildcard or parameterized type and is rejected.
		if (!(elementType instanceof Class<?>)) {
			throw new OMValidationException("The elements of reference " + refDef_ + " must be a modeled class, found " + elementType);
		}
		return convertNormalType((Class<?>) elementType);
	}

	@Override
	public ReferenceConversionResult convertMap(Class<?> originalType, Type keyType, Type valueType) throws OMException {
		throw new OMValidationException("A reference cannot be a map: " + refDef_);
	}

	@Override
	@SuppressWarnings("unchecked")
	public ReferenceConversionResult convertNormalType(Class<?> type) throws OMException {
		if (!IOMInstance.class.isAssignableFrom(type)) {
			throw new OMValidationException("The target of reference " + refDef_ + " is not a modeled class: " + type.getName());
		}
		// The cast holds because the test above has already checked that the class implements
		// IOMInstance.
		Class<? extends IOMInstance> modeledClass = (Class<? extends IOMInstance>) type;
		OMClassType converted = JavaModelConverter.convertModeledType(modeledClass, modelsUnderConstruction_);
		return new ReferenceConversionResult(modeledClass, converted);
	}
}
