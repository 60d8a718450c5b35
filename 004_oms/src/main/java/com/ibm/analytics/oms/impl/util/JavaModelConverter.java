/*
 * Reads annotated Java types (OmsClass, OmsTrait and the getter annotations) by reflection and
 * builds the OMS model from them. convertModelClass starts a class conversion. That conversion
 * walks super-interfaces, attribute getters and reference getters, recursing into parent and
 * referenced types. convertType dispatches each getter's generic return type to a TypeConverter
 * visitor: AttributeConverter for attributes and ReferenceConverter for references. Three static
 * maps, shared by every call, cache converted traits, classes and packages, so a type converted
 * once is later returned as the same object until reset clears them.
 */
package com.ibm.analytics.oms.impl.util;

import com.ibm.analytics.oms.annotations.OmsAttributeGetter;
import com.ibm.analytics.oms.annotations.OmsClass;
import com.ibm.analytics.oms.annotations.OmsReferenceGetter;
import com.ibm.analytics.oms.annotations.OmsTrait;
import com.ibm.analytics.oms.base.OMObject;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.javamodel.Trait;
import com.ibm.analytics.oms.model.OMAttribute;
import com.ibm.analytics.oms.model.OMBuiltInType;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMDataType;
import com.ibm.analytics.oms.model.OMPackage;
import com.ibm.analytics.oms.model.OMReference;
import com.ibm.analytics.oms.model.OMTraitType;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Converts an OMS Java model using specialized annotations into an internal model.
 */
public class JavaModelConverter {
  /**
   * Keyed by the Java trait interface. An entry is added only at the end of convertTrait, after
   * all of the trait's parents are converted.
   */
  private static Map<Class<? extends Trait>, OMTraitType> convertedTraitsCache_ = new HashMap<Class<? extends Trait>, OMTraitType>();

  /**
   * Holds only finished classes. Partly built classes live in the per-call modelsUnderConstruction
   * map instead.
   */
  private static Map<Class<? extends IOMInstance>, OMClassType> convertedClassTypesCache_ = new HashMap<Class<? extends IOMInstance>, OMClassType>();

  /**
   * Keyed by package name, so every class and trait with the same modeled package shares one
   * OMPackage.
   */
  private static Map<String, OMPackage> generatedPackages_ = new HashMap<String, OMPackage>();

  /**
   * Parent interfaces carrying OmsTrait are converted recursively first, and unannotated parents
   * are skipped. Java forbids cyclic interface inheritance, so this recursion always ends.
   */
  public static OMTraitType convertTrait(Class<? extends Trait> traitClass) throws OMException {
    if (convertedTraitsCache_.containsKey(traitClass)) {
      return convertedTraitsCache_.get(traitClass);
    }

    // check that the trait is in fact annotated as an OmsTrait
    OmsTrait traitDef = traitClass.getAnnotation(OmsTrait.class);
    if (traitDef == null) {
      throw new OMValidationException(
          "The trait " + traitClass.getName() + " is missing the " + "OmsTrait annotation");
    }

    // trait hierarchy
    Collection<OMTraitType> parentTraits = new HashSet<OMTraitType>();
    // getInterfaces returns only the directly declared interfaces. Grandparent traits are reached
    // through the recursive call for each parent.
    for (Class<?> parentTraitClass : traitClass.getInterfaces()) {
      if (parentTraitClass.getAnnotation(OmsTrait.class) != null) {
        @SuppressWarnings("unchecked")
        OMTraitType convertedParent = convertTrait((Class<? extends Trait>) parentTraitClass);
        parentTraits.add(convertedParent);
      }
    }

    String traitName = getModeledTraitName(traitClass);
    String packageName = getModeledPackageNameForTrait(traitClass);
    OMPackage pkg = getOrCreatePackage(packageName);

    OMTraitType result = new OMTraitType(pkg, traitName);

    // add all the parents traits
    for (OMTraitType parent : parentTraits) {
      result.addSuperType(parent);
    }

    // The result is cached only after it is fully built, so if this trait fails nothing is stored
    // for it. Parents converted earlier in the call stay cached.
    convertedTraitsCache_.put(traitClass, result);
    return result;
  }

  public static OMClassType convertModelClass(Class<? extends IOMInstance> modeledClass) throws OMException {
    // Each top-level call gets a fresh under-construction map, so cycles are tracked only within
    // one conversion.
    return convertModeledType(modeledClass, new HashMap<Class<? extends IOMInstance>, OMClassType>());
  }

  static OMClassType convertModeledType(Class<? extends IOMInstance> modeledClass,
      Map<Class<? extends IOMInstance>, OMClassType> modelsUnderConstruction)
          throws OMValidationException, OMException {
    // The finished cache is checked first and the partial map second. If a class comes up again
    // during its own conversion (A references B, which references A), the partial OMClassType is
    // returned, and its attributes and references may not be filled in yet.
    OMClassType result = convertedClassTypesCache_.get(modeledClass);
    if (result != null) {
      return result;
    }

    if (modelsUnderConstruction.containsKey(modeledClass)) {
      return modelsUnderConstruction.get(modeledClass);
    }

    String clazzName = getModeledClassName(modeledClass);
    String packageName = getModeledPackageNameForClass(modeledClass);
    OMPackage generatedPackage = getOrCreatePackage(packageName);
    OMClassType converted = new OMClassType(generatedPackage, clazzName);
    // Registering the class before walking its super-types and references is what stops a cycle
    // from recursing without end.
    modelsUnderConstruction.put(modeledClass, converted);

    // check for super-types and built-ins
    for (Class<?> clazz : modeledClass.getInterfaces()) {
      // Built-in interfaces (OmsClass with builtIn set) are added as additional super types, and
      // there may be several. Interfaces that are neither built-in nor IOMInstance subtypes are
      // ignored.
      if (isBuiltInType(clazz)) {
        OMBuiltInType type = convertBuiltInType(clazz);
        converted.addAdditionalSuperType(type);

        // check for real super types
      } else if (clazz != IOMInstance.class && IOMInstance.class.isAssignableFrom(clazz)) {
        // A super type still equal to OMObject.getInstance() is treated as "none set yet". Any
        // other value means a second modeled parent interface was found.
        if (converted.getSuperType() != OMObject.getInstance()) {
          throw new OMException(
              "Multiple super classes found.  Current super type is " + converted.getSuperType() + ", found " + clazz);
        }

        @SuppressWarnings("unchecked")
        OMClassType superType = convertModeledType((Class<? extends IOMInstance>) clazz, modelsUnderConstruction);
        converted.setSuperType(superType);
      }
    }

    // Attributes are converted before references. Both scan only declared methods, so getters
    // inherited from a parent belong to that parent's conversion.
    convertAttributes(modeledClass, converted);

    convertReferences(modeledClass, converted, modelsUnderConstruction);

    // getModifiers reports ABSTRACT for interfaces as well as for abstract classes, so both are
    // marked abstract.
    if (Modifier.isAbstract(modeledClass.getModifiers())) {
      converted.setAbstract(true);
    }

    // The class moves from the per-call partial map to the shared cache. If an exception is thrown
    // earlier, it stays only in the per-call map.
    modelsUnderConstruction.remove(modeledClass);
    convertedClassTypesCache_.put(modeledClass, converted);
    return converted;
  }

  /**
   * The lookup uses the simple name, so built-in interfaces with the same simple name in different
   * Java packages give the same OMBuiltInType.
   */
  static OMBuiltInType convertBuiltInType(Class<?> key) throws OMValidationException {
    OMBuiltInType type = OMBuiltInType.lookup(key.getSimpleName());
    if (type != null) {
      return type;
    }
    throw new OMValidationException("Unknown built in type: " + key.getName());
  }

  private static void convertReferences(Class<? extends IOMInstance> clazz, OMClassType toPopulate,
      Map<Class<? extends IOMInstance>, OMClassType> modelsUnderConstruction) throws OMException {
    for (Method m : clazz.getDeclaredMethods()) {
      OmsReferenceGetter refDef = m.getAnnotation(OmsReferenceGetter.class);

      if (refDef != null) {
        convertReferenceGetterMethod(toPopulate, m, refDef, modelsUnderConstruction);
      }
    }
  }

  private static void convertReferenceGetterMethod(OMClassType toPopulate, Method getter, OmsReferenceGetter refDef,
      Map<Class<? extends IOMInstance>, OMClassType> modelsUnderConstruction) throws OMException {
    String refName = getReferenceName(refDef, getter);

    OMReference ref = new OMReference(toPopulate, refName);

    // find and store reference type
    ReferenceConversionResult refLookupResult = convertReferenceType(getter.getGenericReturnType(), refDef,
        modelsUnderConstruction);
    OMClassType refType = refLookupResult.getConvertedType();

    ref.setType(refType);

    // the reverse reference is only resolved when the referenced type is not still under construction
    if (!modelsUnderConstruction.containsKey(refLookupResult.getType())) {
      // Looking up the reverse needs the target's references to be present already. Example:
      // converting A recurses into B, and B's reference back to A skips the reverse because A is
      // still partial. Once B is finished, A's reference to B finds B's reference and links both
      // ends. A blank reverseReferenceName means there is no reverse reference.
      String reverseRefName = JavaModelUtils.cleanStringAnnotationValue(refDef.reverseReferenceName());
      // find and set reverse reference
      if (reverseRefName != null) {
        OMReference reverseRef = refType.getReference(reverseRefName);
        if (reverseRef == null) {
          throw new OMValidationException("Error processing field " + getter + ": Reverse reference " + reverseRefName
              + " was not found in " + refType.getQualifiedName());
        }
        ref.setReverseReference(reverseRef);
        reverseRef.setReverseReference(ref);
      }
    }

    // store bounds
    ref.setLowerBound(refDef.lowerBound());
    ref.setUpperBound(refDef.upperBound());
    ref.setContainment(refDef.isContainment());
  }

  private static ReferenceConversionResult convertReferenceType(Type genericType, OmsReferenceGetter refDef,
      Map<Class<? extends IOMInstance>, OMClassType> modelsUnderConstruction) throws OMException {
    // The Java class reported by the result's getType is what the caller checks against the
    // under-construction map.
    ReferenceConverter visitor = new ReferenceConverter(refDef, modelsUnderConstruction);
    return convertType(genericType, visitor);
  }

  private static void convertAttributes(Class<? extends IOMInstance> clazz, OMClassType toPopulate)
      throws OMException {
    // Each declared getter carrying OmsAttributeGetter gives one OMAttribute. The order follows
    // getDeclaredMethods, which Java does not specify.
    for (Method m : clazz.getDeclaredMethods()) {
      OmsAttributeGetter attrDef = m.getAnnotation(OmsAttributeGetter.class);

      if (attrDef != null) {
        // convert the annotated getter to OMS types
        String attrName = getAttributeName(attrDef, m);
        // Unsupported return types fail inside AttributeConverter with
        // UnsupportedOperationException rather than OMException.
        OMDataType type = convertAttributeGetterMethod(m);
        OMAttribute attr = new OMAttribute(toPopulate, attrName);
        attr.setDataType(type);
        attr.setRequired(attrDef.required());
        attr.setUnique(attrDef.unique());
      }
    }
  }

  static OMDataType convertAttributeGetterMethod(Method m) throws OMException {
    return convertType(m.getGenericReturnType(), new AttributeConverter());
  }

  // dispatches the given Java type to the matching method of the visitor
  static <T> T convertType(Type genericType, TypeConverter<T> visitor) throws OMException {
    // case of a simple non-parameterized Class
    if (genericType instanceof Class<?>) {
      // Arrays go to convertCollection with their component type, so String[] is handled like
      // List<String>. Any other class goes to convertNormalType, including a Map or List written
      // without type arguments.
      Class<?> clazzType = (Class<?>) genericType;
      // check for Collections for simple arrays
      if (clazzType.isArray()) {
        // arrays use their component type as the element type
        Class<?> componentType = clazzType.getComponentType();
        return visitor.convertCollection(clazzType, componentType);
      } else {
        return visitor.convertNormalType(clazzType);
      }

      // case of a Map or List, where we expect a generic parameterized
      // argument
    } else if (genericType instanceof ParameterizedType) {
      ParameterizedType parameterizedType = (ParameterizedType) genericType;
      Type t = parameterizedType.getRawType();
      if (!(t instanceof Class<?>)) {
        throw new OMException("Can't process type " + parameterizedType);
      }
      Class<?> rawClassType = (Class<?>) t;
      // Example: Map<String, List<Integer>> gives convertMap with String and List<Integer>, and
      // the visitor sends the value type back through convertType.
      if (Map.class.isAssignableFrom(rawClassType)) {
        Type[] typeArgs = parameterizedType.getActualTypeArguments();
        if (typeArgs.length == 0) {
          throw new OMException(
              "Map must have generic arguments to indicate their key and value type.  Cannot process type "
                  + genericType);
        }
        if (typeArgs.length != 2) {
          throw new OMException("The map has the wrong number of generic arguments.  Cannot process type " + genericType);
        }

        Type keyType = typeArgs[0];
        Type valueType = typeArgs[1];

        return visitor.convertMap(rawClassType, keyType, valueType);

      } else if (Collection.class.isAssignableFrom(rawClassType)) {
        Type elementType = getCollectionElementType(genericType, parameterizedType);

        return visitor.convertCollection(rawClassType, elementType);
      }
    }

    // This is reached for wildcards, type variables, generic array types and parameterized types
    // that are neither a Map nor a Collection, such as Optional<String>.
    throw new OMException("Can't process type " + genericType);
  }

  /**
   * genericType is used only in the error messages.
   */
  private static Type getCollectionElementType(Type genericType, ParameterizedType parameterizedType)
      throws OMException {
    Type[] typeArgs = parameterizedType.getActualTypeArguments();
    if (typeArgs.length == 0) {
      throw new OMException("Collections must have generic arguments to indicate their element type.  Cannot process type "
          + genericType);
    }

    if (typeArgs.length != 1) {
      throw new OMException(
          "The collection has the wrong number of generic arguments.  Cannot process type " + genericType);
    }

    Type elementType = typeArgs[0];
    return elementType;
  }

  /**
   * Packages are created lazily and then reused. The package name is passed as both constructor
   * arguments.
   */
  private static OMPackage getOrCreatePackage(String packageName) {
    OMPackage generatedPackage = generatedPackages_.get(packageName);
    if (generatedPackage == null) {
      generatedPackage = new OMPackage(packageName, packageName);
      generatedPackages_.put(packageName, generatedPackage);
    }
    return generatedPackage;
  }

  /**
   * A blank or whitespace-only className falls back to the Java simple name. A class without
   * OmsClass throws OMValidationException.
   */
  static String getModeledClassName(Class<? extends IOMInstance> clazz) throws OMValidationException {
    OmsClass classDef = getClassDef(clazz);
    String name = JavaModelUtils.cleanStringAnnotationValue(classDef.className());
    if (name == null) {
      name = clazz.getSimpleName();
    }

    return name;
  }

  /**
   * Without an explicit name, the name comes from the getter, so "getFirstName" gives "firstName".
   * It is null if the method has no get/is prefix.
   */
  private static String getAttributeName(OmsAttributeGetter attr, Method getter) throws OMValidationException {
    String name = JavaModelUtils.cleanStringAnnotationValue(attr.attributeName());
    if (name == null) {
      name = JavaModelUtils.getFeatureNameFromGetter(getter.getName());
    }
    return name;
  }

  private static String getReferenceName(OmsReferenceGetter attr, Method method) throws OMValidationException {
    String name = JavaModelUtils.cleanStringAnnotationValue(attr.referenceName());
    if (name == null) {
      name = JavaModelUtils.getFeatureNameFromGetter(method.getName());
    }
    return name;
  }

  private static String getModeledTraitName(Class<? extends Trait> clazz) throws OMValidationException {
    OmsTrait traitDef = getTraitDef(clazz);
    String name = JavaModelUtils.cleanStringAnnotationValue(traitDef.traitName());
    if (name == null) {
      name = clazz.getSimpleName();
    }

    return name;
  }

  static String getModeledPackageNameForClass(Class<?> clazz) throws OMValidationException {
    OmsClass classDef = getClassDef(clazz);

    return getModeledPackageName(clazz, classDef.packageName());
  }

  private static String getModeledPackageNameForTrait(Class<?> clazz) throws OMValidationException {
    OmsTrait traitDef = getTraitDef(clazz);

    return getModeledPackageName(clazz, traitDef.packageName());
  }

  /**
   * Without an override, the last segment of the Java package is used. com.example.model.Person
   * gives "model", and a.B gives "a" because lastIndexOf returns -1 and the substring starts at 0.
   * A class in the default package gives "default". Java packages that end in the same segment,
   * such as a.model and b.model, share one OMPackage.
   */
  static String getModeledPackageName(Class<?> clazz, String packageAnnotation) throws OMValidationException {
    String packageName = JavaModelUtils.cleanStringAnnotationValue(packageAnnotation);
    if (packageName != null) {
      // the annotation overrides the Java package
      return packageName;
    }

    String fullName = clazz.getName();
    int lastDotIndex = fullName.lastIndexOf('.');
    if (lastDotIndex == -1) {
      return "default";
    }

    int secondToLastDotIndex = fullName.lastIndexOf('.', lastDotIndex - 1);

    return fullName.substring(secondToLastDotIndex + 1, lastDotIndex);
  }

  private static OmsTrait getTraitDef(Class<?> key) throws OMValidationException {
    OmsTrait traitDef = key.getAnnotation(OmsTrait.class);
    if (traitDef == null) {
      throw new OMValidationException("The class " + key.getName() + " is missing the annotation " + OmsTrait.class.getName());
    }

    return traitDef;
  }

  private static OmsClass getClassDef(Class<?> key) throws OMValidationException {
    OmsClass classDef = key.getAnnotation(OmsClass.class);
    if (classDef == null) {
      throw new OMValidationException("The class " + key.getName() + " is missing the annotation " + OmsClass.class.getName());
    }

    return classDef;
  }

  /**
   * This returns false both for classes without OmsClass and for those whose builtIn value is
   * false.
   */
  static boolean isBuiltInType(Class<?> clazz) {
    OmsClass classDef = clazz.getAnnotation(OmsClass.class);
    if (classDef == null) {
      return false;
    }

    return classDef.builtIn();
  }

  /**
   * Clears all three caches. Later conversions create new objects, so types returned before the
   * reset are no longer the cached ones.
   */
  static void reset() {
    convertedClassTypesCache_.clear();
    generatedPackages_.clear();
    convertedTraitsCache_.clear();
  }
}
