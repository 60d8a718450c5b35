/*
 * Maps Java types from annotated getters to OMS attribute data types, acting as the TypeConverter
 * visitor that JavaModelConverter.convertType dispatches to. Arrays and collections become
 * OMArrayType, and maps become OMMapType. For element, key and value types, these cases call back
 * into convertType with this same converter, so a type like List<Map<String, Integer>> resolves
 * depth-first. Plain classes end in a fixed table of primitive, boxed and a few library types.
 * Anything else throws an unchecked UnsupportedOperationException rather than OMException.
 */
package com.ibm.analytics.oms.impl.util;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.model.OMArrayType;
import com.ibm.analytics.oms.model.OMDataType;
import com.ibm.analytics.oms.model.OMMapType;
import com.ibm.analytics.oms.model.OMPrimitiveType;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * An implementation of the TypeConverter interface that produces attribute types from Java types.
 */
public class AttributeConverter implements TypeConverter<OMDataType> {
  /**
   * originalType is ignored, so only the element type decides the result: List<Long> and long[]
   * (component long.class) both give an array of LONG.
   */
  public OMDataType convertCollection(Class<?> originalType, Type elementType) throws OMException {
    OMDataType componentOmsType = JavaModelConverter.convertType(elementType, this);
    OMArrayType result = new OMArrayType(componentOmsType);
    return result;
  }

  /**
   * The key is converted before the value, so an unsupported key type fails before the value type
   * is looked at.
   */
  public OMDataType convertMap(Class<?> originalType, Type keyType, Type valueType)
      throws OMException {
    OMDataType omsKeyType = JavaModelConverter.convertType(keyType, this);
    OMDataType omsValueType = JavaModelConverter.convertType(valueType, this);
    return new OMMapType(omsKeyType, omsValueType);
  }

  public OMDataType convertNormalType(Class<?> type) throws OMException {
    OMDataType primitiveType = convertPrimiveType(type);
    return primitiveType;
  }

  /**
   * The boxed and primitive forms of a type map to the same constant, so int.class and
   * Integer.class both give INTEGER. Subclasses get no match, because the tests compare classes by
   * identity.
   */
  private static OMDataType convertPrimiveType(Class<?> clazz) {
    if (clazz == Byte.class || clazz == byte.class) {
      return OMPrimitiveType.BYTE;
    }
    if (clazz == Short.class || clazz == short.class) {
      return OMPrimitiveType.SHORT;
    }
    if (clazz == Integer.class || clazz == int.class) {
      return OMPrimitiveType.INTEGER;
    }
    if (clazz == Long.class || clazz == long.class) {
      return OMPrimitiveType.LONG;
    }
    if (clazz == Float.class || clazz == float.class) {
      return OMPrimitiveType.FLOAT;
    }
    if (clazz == Double.class || clazz == double.class) {
      return OMPrimitiveType.DOUBLE;
    }
    if (clazz == Boolean.class || clazz == boolean.class) {
      return OMPrimitiveType.BOOLEAN;
    }
    if (clazz == Date.class) {
      return OMPrimitiveType.DATE;
    }
    if (clazz == String.class) {
      return OMPrimitiveType.STRING;
    }
    if (clazz == BigInteger.class) {
      return OMPrimitiveType.BIG_INTEGER;
    }
    if (clazz == BigDecimal.class) {
      return OMPrimitiveType.BIG_DECIMAL;
    }
    // Callers that catch only OMException will not catch this exception, since it is a runtime
    // exception of another type.
    throw new UnsupportedOperationException(clazz.getName() + " is not supported at this time.");
  }
}
