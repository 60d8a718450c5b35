/*
 * Collects the modeled classes found in one Java package and writes Java source for two generated
 * singleton classes: a factory named after the package name plus "Factory", and a package
 * descriptor named after it plus "Package". Classes must be registered through addClass before
 * either generate method runs. Each generator copies the class set into a list and sorts it,
 * builds the class body in StringBuilders (an INSTANCE field, a private constructor, then
 * per-class methods), and passes that body with the caller's builder to
 * CodeGenerationUtils.generateClass. Equality and hashing use only the qualified Java package
 * name.
 */
package com.ibm.analytics.oms.annotations.processor.impl;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.CodeGenerationUtils;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.instance.OMInstance;
import com.ibm.analytics.oms.instance.impl.ModeledOMPackage;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMPackageId;
import com.ibm.analytics.oms.model.impl.AbstractModeledInstanceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.PackageElement;

public class ModeledPackage {
  
  private PackageElement pkg_;
  /**
   * Prefix for both generated class names: "Foo" yields FooFactory and FooPackage.
   */
  private String modeledPackageName_;
  /** The package name of the type ids, as JavaModelConverter gives it at run time. */
  private String packageIdName_;
  /**
   * A HashSet, so a class equal to one already added is dropped, and iteration order is
   * unspecified until the generators sort a copy.
   */
  private Collection<ModeledClass> modeledClasses_
      = new HashSet<ModeledClass>();

  public ModeledPackage(PackageElement pkg, String packageName, String packageIdName) {
    pkg_ = pkg;
    modeledPackageName_ = packageName;
    packageIdName_ = packageIdName;
  }
  
  
  
  public String getGeneratedFactoryClassName() {
    return modeledPackageName_ + "Factory";
  }
  
  public String getGeneratedPackageClassName() {
    return modeledPackageName_ + "Package";
  }
  
  public void generateFactoryClass(StringBuilder builder)
      throws OMException {
    
    // Sorting a copy fixes the order of the generated members, so repeated runs over the same
    // classes emit the same source.
    List<ModeledClass> classes = new ArrayList<ModeledClass>(
          getModeledClasses());
      Collections.sort(classes);
    
      StringBuilder bodyBuilder = new StringBuilder();
      CodeGenerationUtils.indent(bodyBuilder, 1);
      // Together with the private constructor generated below, this INSTANCE field makes the
      // generated factory a singleton.
      bodyBuilder.append("public static final ")
      .append(getGeneratedFactoryClassName())
      .append(" INSTANCE = new ").append(getGeneratedFactoryClassName())
      .append("();");
      bodyBuilder.append(CodeGenerationUtils.NEWLINE);
      bodyBuilder.append(CodeGenerationUtils.NEWLINE);
      
      StringBuilder constructorBuilder = new StringBuilder();
      // The constructor body refers to the create methods appended in the loop below, so both must
      // be generated from the same class list.
      StringBuilder constructorBodyBuilder = createFactoryConstructorBody(classes);
      
      // The method name passed is the class name and no return type is given, with a private
      // modifier.
      CodeGenerationUtils.generateNoArgMethod(constructorBuilder,
          Collections.singletonList("private"), null,
          getGeneratedFactoryClassName(), null, constructorBodyBuilder);
      bodyBuilder.append(constructorBuilder);
      
      // Each class contributes two create methods, one with no argument and one taking a delegate
      // instance.
      for (ModeledClass mc : classes) {
        StringBuilder getBody = createInstanceGetter(mc);
        bodyBuilder.append(getBody);
      }
      
      // The listed types include IOMInstance and OMInstance because the generated create methods
      // name them; AbstractModeledInstanceFactory is passed as the superclass.
      CodeGenerationUtils.generateClass(builder, getQualifiedJavaPackageName(),
          getGeneratedFactoryClassName(), 
          Arrays.asList(IOMInstance.class, OMInstance.class),
          AbstractModeledInstanceFactory.class, null, bodyBuilder);
    
  }
    
    
  public void generatePackageClass(StringBuilder builder)
      throws OMException {
    
    List<ModeledClass> classes = new ArrayList<ModeledClass>(
      getModeledClasses());
    Collections.sort(classes);
  
    StringBuilder bodyBuilder = new StringBuilder();
    CodeGenerationUtils.indent(bodyBuilder, 1);
    // Same singleton pattern as the factory: an INSTANCE field plus a private constructor.
    bodyBuilder.append("public static final ")
      .append(getGeneratedPackageClassName())
      .append(" INSTANCE = new ").append(getGeneratedPackageClassName())
      .append("();");
    bodyBuilder.append(CodeGenerationUtils.NEWLINE);
    bodyBuilder.append(CodeGenerationUtils.NEWLINE);
  
    StringBuilder constructorBodyBuilder =
      createPackageConstructorBody(classes);

    StringBuilder constructorBuilder = new StringBuilder();
    CodeGenerationUtils.generateNoArgMethod(constructorBuilder,
        Collections.singletonList("private"), null,
        getGeneratedPackageClassName(), null, constructorBodyBuilder);
    bodyBuilder.append(constructorBuilder);


    // For a type named "Person" this emits a public no-arg getPerson() returning OMClassType and
    // declaring OMException.
    for (ModeledClass mc : classes) {
      StringBuilder getBody = createTypeGetterBody(mc);
      
      StringBuilder getBuilder = new StringBuilder();
      CodeGenerationUtils.generateNoArgMethod(getBuilder,
          Collections.singletonList("public"), OMClassType.class,
          "get" + mc.getTypeName(),
          Collections.singletonList(OMException.class), getBody);
      
      bodyBuilder.append(getBuilder);
    }
    
    
    // getId comes after the per-type getters, so it is the last member of the generated class.
    StringBuilder getIdBody = createGetIdBody();
    StringBuilder getIdMethod = new StringBuilder();
    CodeGenerationUtils.generateNoArgMethod(getIdMethod,
        Collections.singletonList("public"), OMPackageId.class, "getId",
        null, getIdBody);
    bodyBuilder.append(getIdMethod);
  
    CodeGenerationUtils.generateClass(builder, getQualifiedJavaPackageName(),
          getGeneratedPackageClassName(), 
          Arrays.asList(OMException.class, ModeledOMPackage.class,
              OMClassType.class, OMPackageId.class),
          ModeledOMPackage.class, null, bodyBuilder);

    
  }   
  


  /**
   * Both arguments of the generated OMPackageId are the same package name, the one the type ids
   * carry at run time.
   */
  private StringBuilder createGetIdBody() {
    StringBuilder result = new StringBuilder();
    // With a package id name of "acme", this emits: return new OMPackageId("acme", "acme");
    CodeGenerationUtils.indent(result, 2).append("return new OMPackageId(");
    CodeGenerationUtils.appendQuotedString(result, packageIdName_);
    result.append(", ");
    CodeGenerationUtils.appendQuotedString(result, packageIdName_);
    result.append(");");
    result.append(CodeGenerationUtils.NEWLINE);
    return result;
  }



  /**
   * For type "Person", the body is a single line: return getType("Person");
   */
  private StringBuilder createTypeGetterBody(ModeledClass mc) {
    StringBuilder getBody = new StringBuilder();
    CodeGenerationUtils.indent(getBody, 2).append("return getType(");
    CodeGenerationUtils.appendQuotedString(getBody, mc.getTypeName());
    getBody.append(");").append(CodeGenerationUtils.NEWLINE);
    return getBody;
  }

  /**
   * Emits createX() and createX(IOMInstance delegate) for type X. The no-arg form wraps a new
   * OMInstance and both return the generated implementation class by its fully qualified name, for
   * example pkg.PersonImpl, so the generated factory needs no import for it.
   */
  private StringBuilder createInstanceGetter(ModeledClass mc) 
        throws OMException {
    StringBuilder getBody = new StringBuilder();
    
    String implClassName = mc.getGeneratedPackageName() + "." +
                           mc.getGeneratedClassName();
    CodeGenerationUtils.indent(getBody, 1).append("public " + implClassName +
        " create").append(mc.getTypeName())
        .append("() {")
        .append(CodeGenerationUtils.NEWLINE);
    CodeGenerationUtils.indent(getBody, 2)
        .append("IOMInstance delegate = new OMInstance();")
        .append(CodeGenerationUtils.NEWLINE);
    CodeGenerationUtils.indent(getBody, 2).append("return new ")
        .append(implClassName).append("(delegate);")
        .append(CodeGenerationUtils.NEWLINE);
    getBody.append(CodeGenerationUtils.NEWLINE);
    CodeGenerationUtils.indent(getBody, 1).append("}");
    getBody.append(CodeGenerationUtils.NEWLINE);

    CodeGenerationUtils.indent(getBody, 1).append("public " + implClassName +
      " create").append(mc.getTypeName()).append("(IOMInstance delegate) {")
        .append(CodeGenerationUtils.NEWLINE);
    CodeGenerationUtils.indent(getBody, 2).append("return new ")
        .append(implClassName).append("(delegate);")
        .append(CodeGenerationUtils.NEWLINE);
    getBody.append(CodeGenerationUtils.NEWLINE);
    CodeGenerationUtils.indent(getBody, 1).append("}");
    getBody.append(CodeGenerationUtils.NEWLINE);

    return getBody;
  }

  /**
   * Emits super() and then one classes_.put("TypeName", qualified.Interface.class) line per class,
   * keyed by the same type name that the generated getters pass to getType.
   */
  private StringBuilder createPackageConstructorBody(
        List<ModeledClass> classes) {
    StringBuilder constructorBodyBuilder = new StringBuilder();
    CodeGenerationUtils.indent(constructorBodyBuilder, 2).append("super();")
        .append(CodeGenerationUtils.NEWLINE)
        .append(CodeGenerationUtils.NEWLINE);
    for (ModeledClass mc : classes) {
      CodeGenerationUtils.indent(constructorBodyBuilder, 2)
          .append("classes_.put(");
      CodeGenerationUtils.appendQuotedString(constructorBodyBuilder,
          mc.getTypeName());
      constructorBodyBuilder.append(", ");
      constructorBodyBuilder.append(mc.getQualifiedInterfaceName());
      constructorBodyBuilder.append(".class);")
          .append(CodeGenerationUtils.NEWLINE);
    }
    return constructorBodyBuilder;
  }

  /**
   * Each class gets an anonymous InstanceCreator registered under its type name. Its two create
   * methods forward to createTypeName() and createTypeName(delegate), which match the methods
   * emitted by createInstanceGetter only because both use mc.getTypeName().
   */
  private StringBuilder createFactoryConstructorBody(
      List<ModeledClass> classes) {
    StringBuilder constructorBodyBuilder = new StringBuilder();
    CodeGenerationUtils.indent(constructorBodyBuilder, 2).append("super();")
      .append(CodeGenerationUtils.NEWLINE)
      .append(CodeGenerationUtils.NEWLINE);
    for (ModeledClass mc : classes) {
      CodeGenerationUtils.indent(constructorBodyBuilder, 2)
        .append("instanceCreators_.put(");
      CodeGenerationUtils.appendQuotedString(constructorBodyBuilder, 
          mc.getTypeName());
      constructorBodyBuilder.append(", new InstanceCreator() {")
        .append(CodeGenerationUtils.NEWLINE);
      
      CodeGenerationUtils.indent(constructorBodyBuilder, 3)
        .append("public IOMInstance create() {")
        .append(CodeGenerationUtils.NEWLINE);
      CodeGenerationUtils.indent(constructorBodyBuilder, 4)
        .append("return create");
      constructorBodyBuilder.append(mc.getTypeName());
      constructorBodyBuilder.append("();")
        .append(CodeGenerationUtils.NEWLINE);
      CodeGenerationUtils.indent(constructorBodyBuilder, 3)
        .append("}")
        .append(CodeGenerationUtils.NEWLINE);

      CodeGenerationUtils.indent(constructorBodyBuilder, 3)
        .append("public IOMInstance create(IOMInstance delegate) {")
        .append(CodeGenerationUtils.NEWLINE);
      CodeGenerationUtils.indent(constructorBodyBuilder, 4)
        .append("return create");
      constructorBodyBuilder.append(mc.getTypeName());
      constructorBodyBuilder.append("(delegate);")
        .append(CodeGenerationUtils.NEWLINE);
      CodeGenerationUtils.indent(constructorBodyBuilder, 3)
        .append("}")
        .append(CodeGenerationUtils.NEWLINE);
      
      CodeGenerationUtils.indent(constructorBodyBuilder, 2)
           .append("});")
            .append(CodeGenerationUtils.NEWLINE);
        
    }
    return constructorBodyBuilder;
  }

  
  /**
   * Returns the field itself, not a copy, so callers that change it change this package's class
   * set.
   */
  public Collection<ModeledClass> getModeledClasses() {
    return modeledClasses_;
  }
  
  public void addClass(ModeledClass modeledClass) {
    modeledClasses_.add(modeledClass);
  }

  public Element getPackageElement() {
    return pkg_;
  }
  
  @Override
  public String toString() {
    return modeledPackageName_ + ":" + getQualifiedJavaPackageName();
  }
  
  @Override
  public int hashCode() {
    // Uses the same key as equals, so two instances with the same qualified package name hash
    // alike whatever classes they hold.
    return getQualifiedJavaPackageName().hashCode();
  }
  
  public String getQualifiedJavaPackageName() {
    return pkg_.getQualifiedName().toString();
  }
  
  @Override
  public boolean equals(Object o) {
    if(! (o instanceof ModeledPackage)) {
      return false;
    }
    ModeledPackage mp = (ModeledPackage) o;
    return mp.getQualifiedJavaPackageName().equals(
        getQualifiedJavaPackageName());
  }
  
  /**
   * Returns packageIdName_, the string written into the generated getId, not the prefix used for
   * the generated class names.
   */
  public String getModeledPackageName() {
    return packageIdName_;
  }
}
