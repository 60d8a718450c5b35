/*
 * Compile-time annotation processor that turns public interfaces marked @OmsClass and extending
 * IOMInstance into generated Java sources. Each round walks every root element. For each modeled
 * interface it collects the annotated attribute and reference accessors from the interface and its
 * super-interfaces into a ModeledClass, writes that class's source at once, and files it under a
 * ModeledPackage keyed by the qualified Java package name. After the walk, references that declare
 * a reverse reference are cross-checked. Then a package class and a factory class are written for
 * each package still to create, plus one properties resource listing those packages. A single
 * ClassGenerationContext carries this state between calls and rounds.
 */
package com.ibm.analytics.oms.annotations.processor;

import com.ibm.analytics.oms.annotations.OmsAttributeGetter;
import com.ibm.analytics.oms.annotations.OmsAttributeSetter;
import com.ibm.analytics.oms.annotations.OmsClass;
import com.ibm.analytics.oms.annotations.OmsReferenceAdder;
import com.ibm.analytics.oms.annotations.OmsReferenceGetter;
import com.ibm.analytics.oms.annotations.OmsReferenceSetter;
import com.ibm.analytics.oms.annotations.processor.impl.AbstractMethodToImplement;
import com.ibm.analytics.oms.annotations.processor.impl.AttributeGetter;
import com.ibm.analytics.oms.annotations.processor.impl.AttributeSetter;
import com.ibm.analytics.oms.annotations.processor.impl.ClassGenerationContext;
import com.ibm.analytics.oms.annotations.processor.impl.ModeledClass;
import com.ibm.analytics.oms.annotations.processor.impl.ModeledPackage;
import com.ibm.analytics.oms.annotations.processor.impl.ReferenceAdder;
import com.ibm.analytics.oms.annotations.processor.impl.ReferenceGetter;
import com.ibm.analytics.oms.annotations.processor.impl.ReferenceInfo;
import com.ibm.analytics.oms.annotations.processor.impl.ReferenceSetter;
import com.ibm.analytics.oms.annotations.processor.impl.UnknownMethod;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.JavaModelUtils;
import com.ibm.analytics.oms.instance.IOMInstance;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.Name;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.JavaFileObject;
import javax.tools.StandardLocation;

/**
 * Four annotation types are claimed, but process scans every root element of a round and does not
 * filter by the annotations it is handed.
 */
@SupportedAnnotationTypes(
        {
            "com.ibm.analytics.oms.annotations.OmsClass",
        	"com.ibm.analytics.oms.annotations.OmsTrait",
            "com.ibm.analytics.oms.annotations.OmsAttributeGetter",
            "com.ibm.analytics.oms.annotations.OmsAttributeSetter"
        }
)
@SupportedSourceVersion(SourceVersion.RELEASE_6)
public class OpenMetadataAnnotationProcessor extends AbstractProcessor {

    // File name of the properties resource that generatePackageInfoProperties writes; the next
    // constant is the package it is placed in under the class output location.
    public static final String PACKAGE_LIST_FILE_NAME = "packageList.properties";

    public static final String PACKAGE_LIST_PACKAGE = "com.ibm.analytics.oms.model.impl";

    public static final String CLASS_OUTPUT_FILE_NAME = "classList";

    public static final String TRAIT_OUTPUT_FILE_NAME = "traitList";

    public static final String OUTPUT_FILE_PACKAGE = OpenMetadataAnnotationProcessor.class.getName();

    // The compiler keeps one processor instance for a whole run, so this context is shared by
    // every round. Modeled classes and packages collected in earlier rounds are still here later,
    // which lets validateReferences resolve targets declared in any round so far.
    private ClassGenerationContext context_ = new ClassGenerationContext();

    // Each round runs three steps in order: walk the round's root elements, check reverse
    // references over all classes collected so far, then generate sources for packages the context
    // still lists. Returning true claims the supported annotations, so they are not offered to any
    // later processor.
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment env) {
        // Any failure while walking the elements is reported as an error. Reference validation and package
        // generation still run for whatever was collected before the failure.
        try {
            for (Element rootElement : env.getRootElements()) {
                processElement(rootElement);
            }
        }
        catch (Throwable t) {
            errorMessage("Failure while processing modeled classes: " + t);
            t.printStackTrace();
        }
        // Validate all references
        validateReferences();
        // Now we can generate the packages.
        Collection<ModeledPackage> packagesToCreate = context_.getPackagesToCreate();
        // Both generators report their own failures and return normally, so markCreated is reached
        // for every listed package whether or not its sources were written.
        for (ModeledPackage pkg : packagesToCreate) {
            generatePackageClass(pkg);
        	generateFactoryClass(pkg);
        	context_.markCreated(pkg);
        }
        // A round with no packages to create writes no properties resource at all.
        if (packagesToCreate.size() > 0) {
        	generatePackageInfoProperties(packagesToCreate);
        }
        return true;
    }

    // Checks that reverse references agree both ways. Example: class A has reference children
    // typed B with reverse name parent. B must then own a reference named parent whose referenced
    // type is A and whose own reverse name is children. Each mismatch is reported as a separate
    // error.
    private void validateReferences() {
        // If the reference has a reverse reference, then check that the target of the reference class has
        // a reference that matches.
        for (ModeledClass modeledClass : context_.getModeledClasses()) {
            TypeElement modeledClassElement = modeledClass.getTypeElement();
            for (ReferenceInfo info : modeledClass.getReferences()) {
                String referenceName = info.getName();
                String qualifiedReferenceName = getQualifiedReferenceName(modeledClass, info);
                String reverseReferenceName = info.getReverseReferenceName();
                // References that declare no reverse name are not checked at all.
                if (reverseReferenceName != null) {
                    TypeMirror referenceType = info.getReferencedType();
                    TypeElement referenceTypeElement = convertToTypeElement(referenceType);
                    ModeledClass reverseReferenceClass = context_.lookupModeledClass(referenceTypeElement);
                    // The target type must be an @OmsClass interface that the context has already
                    // converted, in this round or an earlier one.
                    if (reverseReferenceClass == null) {
                        errorMessage("The target of reference " + qualifiedReferenceName + "( " + referenceTypeElement + " ) could not be resolved.");
                    } else {
                        ReferenceInfo reverseReference = reverseReferenceClass.getReferenceInfo(reverseReferenceName);
                        if (reverseReference == null) {
                            errorMessage(
                                    "Error found in declaration of reference " + qualifiedReferenceName + ".  The declared reverse reference " + getQualifiedReferenceName(reverseReferenceClass, reverseReferenceName) + " does not exist"
                            );
                        } else {
                            TypeMirror reverseReferenceType = reverseReference.getReferencedType();
                            TypeElement reverseReferenceElement = convertToTypeElement(reverseReferenceType);
                            // Identity is compared on type elements, so type arguments on either
                            // side play no part.
                            if (!modeledClassElement.equals(reverseReferenceElement)) {
                                errorMessage(
                                        "Error found in declaration of reference " + qualifiedReferenceName + ".  The declared reverse reference " + getQualifiedReferenceName(reverseReferenceClass, reverseReferenceName) + " points to the wrong class: " + reverseReferenceElement
                                );
                            }
                            // This check runs even when the type check above failed, so one bad
                            // declaration can produce two errors.
                            if (!referenceName.equals(reverseReference.getReverseReferenceName())) {
                                errorMessage(
                                        "Error found in declaration of reference " + qualifiedReferenceName + ".  The declared reverse reference " + getQualifiedReferenceName(reverseReferenceClass, reverseReferenceName) + " does not set its reverse reference to " + referenceName
                                );
                            }
                        }
                    }
                }
            }
        }
    }

    // Convenience form that takes the name from the reference info.
    private String getQualifiedReferenceName(ModeledClass modeledClass, ReferenceInfo info) {
        return getQualifiedReferenceName(modeledClass, info.getName());
    }

    // Builds the text used in error messages: the class's toString, then "::", then the reference
    // name. For example, Table with children gives Table::children.
    private String getQualifiedReferenceName(ModeledClass modeledClass, String name) {
        return modeledClass.toString() + "::" + name;
    }

    // Recursive walk. An element that becomes a modeled class stops the descent, so types nested
    // inside a modeled interface are never visited. Any other element, such as a package, a plain
    // class or a rejected interface, has its enclosed elements walked in turn.
    private void processElement(Element rootElement) {
        // Ignore elements that have already been processed
        if (context_.isFullyProcessed(rootElement)) {
            return;
        }
        // A null result means "not a modeled class". It covers both unannotated elements and
        // annotated ones rejected with a warning, and in both cases the members are searched.
        ModeledClass clazz = processAsModeledClass(rootElement);
        if (clazz == null) {
            for (Element elem : rootElement.getEnclosedElements()) {
                processElement(elem);
            }
        }
    }

    // Returns the new ModeledClass only for an @OmsClass element that is a public interface;
    // otherwise it returns null. A non-interface or non-public type gets a warning, not an error,
    // so compilation can still succeed.
    private ModeledClass processAsModeledClass(Element rootElement) {
        OmsClass classAnnotation = rootElement.getAnnotation(OmsClass.class);
        if (classAnnotation != null) {
            infoMessage("Processing: " + rootElement.toString());
            if (rootElement.getKind() != ElementKind.INTERFACE) {
                warningMessage("The type " + rootElement + " cannot be converted since it is not an interface.");
                return null;
            }
            // TODO: Are the proper modifiers on the class?
            // The class is at least public
            if (!rootElement.getModifiers().contains(Modifier.PUBLIC)) {
                warningMessage("The type " + rootElement + " cannot be converted since it is not public.");
                return null;
            }
            if (!(rootElement instanceof TypeElement)) {
                errorMessage("@OmsClass can only be on types.  Found it on " + rootElement);
            }
            if (!(rootElement.getKind() == ElementKind.INTERFACE)) {
                errorMessage("@OmsClass can only be on interfaces.  Found it on " + rootElement);
            }
            // The interface must reach IOMInstance through its super-interfaces. For example,
            // Table extends Named, which extends IOMInstance, passes. A failure is reported as an
            // error but conversion goes on.
            if (!isIomInstance(rootElement.asType())) {
                errorMessage("The modeled class " + rootElement + " does not implement " + IOMInstance.class.getSimpleName() + ".");
            }
            TypeElement classType = (TypeElement) rootElement;
            // The annotation's className is used when cleanStringAnnotationValue yields a value;
            // when it yields null, the interface's simple name is used.
            String typeName = JavaModelUtils.cleanStringAnnotationValue(classAnnotation.className());
            if (typeName == null) {
                typeName = classType.getSimpleName().toString();
            }
            ModeledClass mc = new ModeledClass(typeName, classType);
            // The context is told before and after the conversion. It is the same context whose
            // isFullyProcessed check lets processElement skip elements already handled.
            context_.conversionStarted(classType, mc);
            processModeledClass(classType, mc);
            context_.conversionFinished(classType);
            return mc;
        }
        return null;
    }

    // Methods must be collected before generateModelClass, because the generated code is built
    // from them. The package is registered only afterwards, and it is written later from process.
    private void processModeledClass(TypeElement classType, ModeledClass mc) {
        // Process all the methods in the class recursively through the interface hierarchy
        addAllMethodsToGenerate(classType, mc);
		generateModelClass(classType, mc);
		PackageElement pkgElement = processingEnv.getElementUtils().getPackageOf(classType);
        String pkgQualifiedName = pkgElement.getQualifiedName().toString();
		// The first modeled class seen in a Java package creates its ModeledPackage. That class's
		// OmsClass.packageName and the package's properties therefore fix the names for every
		// later class in the same package.
		ModeledPackage pkg = context_.lookupPackage(pkgQualifiedName);
		if (pkg == null) {
			pkg = new ModeledPackage(pkgElement, getPackageName(pkgElement), getModeledPackageName(classType, pkgElement));
			context_.addPackage(pkgQualifiedName, pkg);
		}
		pkg.addClass(mc);
	}

	// The package name that JavaModelConverter.getModeledPackageName gives the package's types at
	// run time: the annotation's packageName, else the simple Java package name. Type ids carry it,
	// and Utils.createModeledInstance finds the generated factory by it.
	private String getModeledPackageName(TypeElement classType, PackageElement pkg) {
		String name = JavaModelUtils.cleanStringAnnotationValue(classType.getAnnotation(OmsClass.class).packageName());
		return name != null ? name : pkg.getSimpleName().toString();
	}

	// Resolves the package's display name. The "name" property of packageInfo.properties, found on
	// the class path in the package's own directory, is used first. Otherwise the simple package
	// name is taken with its first letter upper-cased: model becomes Model, x becomes X, and an
	// empty name stays empty.
	private String getPackageName(PackageElement pkg) {
		// TODO: Add support to get Display name from the package annotation
		Properties p = new Properties();
		InputStream in = null;
		try {
			// A missing resource surfaces as an IOException from getResource or openInputStream.
			// It is swallowed, which leaves p empty so the fallback below applies.
			FileObject file = processingEnv.getFiler().getResource(StandardLocation.CLASS_PATH, pkg.getQualifiedName(), "packageInfo.properties");
			in = file.openInputStream();
			p.load(in);
		} catch (IOException e) {
			// Ignore = name not properly set.
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
		String name = p.getProperty("name");
		if (name != null) {
			return name;
		}
		// Both length checks guard the empty default package name, whose simple name has no
		// characters.
		String simpleName = pkg.getSimpleName().toString();
		StringBuilder result = new StringBuilder();
		if (simpleName.length() > 0) {
			result.append(Character.toUpperCase(simpleName.charAt(0)));
		}
		if (simpleName.length() > 1) {
			result.append(simpleName.substring(1));
		}
		return result.toString();
	}

	// The code is built in memory before any file is created. An OMException from generateCode
	// therefore leaves no partial source behind, and it is reported without a stack trace.
	private void generateModelClass(TypeElement classType, ModeledClass mc) {
		// TODO: If someone deletes the model or factory class, then clients won't compile
		try {
            // Generate the class
            StringBuilder builder = new StringBuilder();
            mc.generateCode(builder);
            // The interface is passed as the originating element, so the Filer links the generated
            // source to the file it came from.
            FileObject obj = createSourceFile(mc.getGeneratedPackageName(), mc.getGeneratedClassName(), Collections.singleton(classType));
            BufferedWriter writer = new BufferedWriter(obj.openWriter());
            writer.append(builder.toString());
            writer.close();
            infoMessage("Wrote " + obj.getName());
        }
        catch (IOException e) {
            errorMessage(e.getMessage());
            e.printStackTrace();
        }
        catch (OMException e) {
            errorMessage(e.getMessage());
        }
    }

    // Writes the package class. Its originating elements are the package plus every modeled class
    // in it, since the generated content depends on all of them.
    private void generatePackageClass(ModeledPackage pkg) {
        try {
        	List<Element> contributors = new ArrayList<Element>();
        	contributors.add(pkg.getPackageElement());
        	for (ModeledClass mc : pkg.getModeledClasses()) {
        		contributors.add(mc.getTypeElement());
        	}
            // Generate the class
            StringBuilder builder = new StringBuilder();
            pkg.generatePackageClass(builder);
            FileObject obj = createSourceFile(pkg.getQualifiedJavaPackageName(), pkg.getGeneratedPackageClassName(), contributors);
            BufferedWriter writer = new BufferedWriter(obj.openWriter());
            writer.append(builder.toString());
            writer.close();
            infoMessage("Wrote " + obj.getName());
        }
        catch (IOException e) {
            errorMessage(e.getMessage());
            e.printStackTrace();
        }
        catch (OMException e) {
            errorMessage(e.getMessage());
        }
	}

	// The Filer rejects a second creation of the same type name within one run by throwing
	// FilerException, which is an IOException. Every caller catches it and reports it as an error.
	private FileObject createSourceFile(String packageName, String name, Collection<Element> contributors) throws IOException {
		Element[] contributorArray = new Element[contributors.size()];
		contributors.toArray(contributorArray);
		JavaFileObject obj = processingEnv.getFiler().createSourceFile(packageName + "." + name, contributorArray);
		return obj;
	}

	// Same steps as generatePackageClass, but the content and file name come from the factory
	// generator.
	private void generateFactoryClass(ModeledPackage pkg) {
        try {
        	List<Element> contributors = new ArrayList<Element>();
        	contributors.add(pkg.getPackageElement());
        	for (ModeledClass mc : pkg.getModeledClasses()) {
        		contributors.add(mc.getTypeElement());
        	}
            // Generate the class
            StringBuilder builder = new StringBuilder();
            pkg.generateFactoryClass(builder);
            FileObject obj = createSourceFile(pkg.getQualifiedJavaPackageName(), pkg.getGeneratedFactoryClassName(), contributors);
            BufferedWriter writer = new BufferedWriter(obj.openWriter());
            writer.append(builder.toString());
            writer.close();
            infoMessage("Wrote " + obj.getName());
        }
        catch (IOException e) {
            errorMessage(e.getMessage());
            e.printStackTrace();
        }
        catch (OMException e) {
            errorMessage(e.getMessage());
        }
	}
    
    // Lists every package created this round under 1-based keys. For two packages it writes
    // model.1.name, model.1.factoryImpl and model.1.packageImpl, then the same three keys for
    // model.2, then modelCount=2. The implementation keys hold fully qualified class names in the
    // Java package.
    private void generatePackageInfoProperties(Collection<ModeledPackage> pkgs) {
    	try {
    		Properties p = new Properties();
    		List<Element> contributors = new ArrayList<Element>();
    		int currentModelIndex = 1;
        	for (ModeledPackage pkg : pkgs) {
        		contributors.add(pkg.getPackageElement());
        		String modelPrefix = "model." + currentModelIndex;
        		p.put(modelPrefix + ".name", pkg.getModeledPackageName());
        		p.put(modelPrefix + ".factoryImpl", pkg.getQualifiedJavaPackageName() + "." + pkg.getGeneratedFactoryClassName());
        		p.put(modelPrefix + ".packageImpl", pkg.getQualifiedJavaPackageName() + "." + pkg.getGeneratedPackageClassName());
        		currentModelIndex++;
            	for (ModeledClass mc : pkg.getModeledClasses()) {
            		contributors.add(mc.getTypeElement());
            	}
        	}
    		// The index is incremented after each package, so the count is one less than the last
    		// index: starting at 1, two packages leave it at 3, and 2 is stored.
    		p.put("modelCount", String.valueOf(currentModelIndex - 1));
    		Element[] contributorArray = new Element[contributors.size()];
    		contributors.toArray(contributorArray);
    		// The resource is written under the class output location at a fixed package and file
    		// name, where Utils.createModeledInstance reads it. There is one such file for all
    		// packages created in this round.
    		FileObject obj = processingEnv.getFiler().createResource(StandardLocation.CLASS_OUTPUT, PACKAGE_LIST_PACKAGE, PACKAGE_LIST_FILE_NAME, contributorArray);
    		// Any existing file at that location is deleted before writing, and the boolean result
    		// is ignored.
    		obj.delete();
    		Writer out = obj.openWriter();
    		try {
    			// Properties.store also writes the comment line and a timestamp line ahead of the
    			// entries.
    			p.store(out, "Generated package list");
    		} finally {
    			out.close();
    		}
    		infoMessage("Wrote " + obj.getName());
    	}
    	catch (Throwable e) {
    		errorMessage(e.getMessage());
    		e.printStackTrace();
    	}
    }

	// Depth-first pre-order walk: the interface's own methods come first, then each
	// super-interface in declaration order. For Table extends Named, IOMInstance, that means
	// Table, then Named, while IOMInstance is skipped. An interface reached along two paths is
	// scanned each time.
	private void addAllMethodsToGenerate(TypeElement classType, ModeledClass mc) {
        // Don't scan the IOMInstance class.  It has no information necessary for generation.
        if (classType.getQualifiedName().toString().equals(IOMInstance.class.getName())) {
            return;
        }
        addMethodsToGenerate(classType, mc);
        // Recur on the super-interfaces
        for (TypeMirror type : classType.getInterfaces()) {
            TypeElement te = convertToTypeElement(type);
            if (te != null) {
                // Only interfaces are recursed into. Type mirrors that are not declared types
                // yield null from convertToTypeElement and are skipped.
                if (te.getKind() == ElementKind.INTERFACE) {
                    addAllMethodsToGenerate(te, mc);
                }
            }
        }
        // How do we handle traits?  We should be able to handle them like another interface.
    }

    // Sorts one interface's members into three passes. A reference adder or setter can only find
    // its reference if the matching getter was registered earlier, either in this same interface
    // or in one visited before it.
    private void addMethodsToGenerate(TypeElement classType, ModeledClass mc) {
        List<Element> deferredElements = new ArrayList<Element>();
        List<Element> unprocessableElements = new ArrayList<Element>();
        // First pass allows processing of gets.  Also find the deferred methods
        for (Element enclosedElement : classType.getEnclosedElements()) {
            // The processAs methods register the method as a side effect, so the branches are
            // empty and a true result simply ends the chain. An annotated method that fails
            // validation returns false and falls through, so it is later added as an unknown
            // method after its error is reported.
            if (processAsAttributeGetter(mc, enclosedElement)) {
            }
            else if (processAsAttributeSetter(mc, enclosedElement)) {
            }
            else if (processAsReferenceGetter(mc, enclosedElement)) {
            }
            else if (isDeferredMethod(enclosedElement)) {
                // Adders and setters wait because they look up the ReferenceInfo that reference
                // getters store during this first pass.
                deferredElements.add(enclosedElement);
            }
            else {
                unprocessableElements.add(enclosedElement);
            }
        }
        // Second pass allows processing of deferred methods, specifically adders
        for (Element deferredElement : deferredElements) {
            // Now every reference getter of this interface has registered its ReferenceInfo, so
            // adders and setters declared before their getter still resolve.
            if (processAsReferenceAdder(mc, deferredElement)) {
            }
            else if (processAsReferenceSetter(mc, deferredElement)) {
            }
            else {
                unprocessableElements.add(deferredElement);
            }
        }
        // Third pass add all unknown methods
        for (Element enclosedElement : unprocessableElements) {
            // Fields, nested types and other non-method members are dropped here. A method is
            // added only when hasMethod reports false for it.
            if (isMethod(enclosedElement)) {
                UnknownMethod info = new UnknownMethod((ExecutableElement) enclosedElement);
                if (!mc.hasMethod(info)) {
                    mc.addMethodInfo(info);
                }
            }
        }
    }

    // An attribute getter needs no parameters and a non-void return type. Its name comes from the
    // annotation's attributeName or, failing that, from getFeatureNameFromGetter applied to the
    // method name. A null from both is an error.
    private boolean processAsAttributeGetter(ModeledClass owner, Element potentialMethod) {
        OmsAttributeGetter getterAnnotation = potentialMethod.getAnnotation(OmsAttributeGetter.class);
        if (getterAnnotation == null) {
            return false;
        }
        ExecutableElement method = toExecutableElement(potentialMethod, getterAnnotation);
        if (method == null) {
            return false;
        }
        List<? extends VariableElement> parameters = method.getParameters();
        if (parameters.size() != 0) {
            errorMessage("The getter " + potentialMethod + " is invalid.  It must have no parameters.");
            return false;
        }
        TypeMirror returnType = method.getReturnType();
        if (returnType.getKind() == TypeKind.VOID) {
            errorMessage("The getter " + potentialMethod + " is invalid.  It must have a non-void return type.");
            return false;
        }
        Name methodName = method.getSimpleName();
        String attributeName = JavaModelUtils.cleanStringAnnotationValue(getterAnnotation.attributeName());
        if (attributeName == null) {
            attributeName = JavaModelUtils.getFeatureNameFromGetter(methodName.toString());
        }
        if (attributeName == null) {
            errorMessage("Could not determine attribute name for " + potentialMethod + " with annotation " + getterAnnotation);
            return false;
        }
        AbstractMethodToImplement info = new AttributeGetter(attributeName, method);
        owner.addMethodInfo(info);
        return true;
    }

    // An attribute setter needs exactly one parameter. A non-void return type is reported as an
    // error, but the method is still registered. The name comes from attributeName or
    // getFeatureNameFromSetter.
    private boolean processAsAttributeSetter(ModeledClass owner, Element potentialMethod) {
        OmsAttributeSetter setterAnnotation = potentialMethod.getAnnotation(OmsAttributeSetter.class);
        if (setterAnnotation == null) {
            return false;
        }
        ExecutableElement method = toExecutableElement(potentialMethod, setterAnnotation);
        if (method == null) {
            return false;
        }
        List<? extends VariableElement> parameters = method.getParameters();
        if (parameters.size() != 1) {
            errorMessage("The setter " + potentialMethod + " is invalid.  It must have exactly one parameter.");
            return false;
        }
        TypeMirror returnType = method.getReturnType();
        if (returnType.getKind() != TypeKind.VOID) {
            errorMessage("The setter " + potentialMethod + " is invalid.  It must have void as the return type.");
        }
        Name methodName = method.getSimpleName();
        String attributeName = JavaModelUtils.cleanStringAnnotationValue(setterAnnotation.attributeName());
        if (attributeName == null) {
            attributeName = JavaModelUtils.getFeatureNameFromSetter(methodName.toString());
        }
        if (attributeName == null) {
            errorMessage("Could not determine attribute name for " + potentialMethod + " with annotation " + setterAnnotation);
            return false;
        }
        AttributeSetter info = new AttributeSetter(attributeName, method);
        owner.addMethodInfo(info);
        return true;
    }

    // Validates a reference getter and registers both its ReferenceInfo and the method. The upper
    // bound decides the shape: above 1, the method must return Collection<T> and T becomes the
    // referenced type; otherwise, the return type itself is the referenced type.
    private boolean processAsReferenceGetter(ModeledClass owner, Element potentialMethod) {
        OmsReferenceGetter getterAnnotation = potentialMethod.getAnnotation(OmsReferenceGetter.class);
        if (getterAnnotation == null) {
            return false;
        }
        ExecutableElement method = toExecutableElement(potentialMethod, getterAnnotation);
        if (method == null) {
            return false;
        }
        List<? extends VariableElement> parameters = method.getParameters();
        if (parameters.size() != 0) {
            errorMessage("The reference getter " + potentialMethod + " is invalid.  It must have no parameters.");
            return false;
        }
        TypeMirror returnType = method.getReturnType();
        Name methodName = method.getSimpleName();
        String referenceName = JavaModelUtils.cleanStringAnnotationValue(getterAnnotation.referenceName());
        if (referenceName == null) {
            referenceName = JavaModelUtils.getFeatureNameFromGetter(methodName.toString());
        }
        if (referenceName == null) {
            errorMessage("Could not determine reference name for " + potentialMethod + " with annotation " + getterAnnotation);
            return false;
        }
        TypeMirror referenceType;
        if (getterAnnotation.upperBound() > 1) {
            // Multiplicity many reference -> collection type
            if (!isCollectionType(returnType, false)) {
                errorMessage("The reference getter " + potentialMethod + " for the multiplicity many reference " + referenceName + " is invalid.  It must be of type " + Collection.class.getName());
                return false;
            }
            // A raw Collection has no type argument, so getElementType gives null and the getter
            // is refused.
            TypeMirror elementType = getElementType(returnType);
            if (elementType == null) {
                errorMessage("The reference getter " + potentialMethod + " for the multiplicity many reference " + referenceName + " is incomplete.  The type of the referenced values must be specified as a java generic in the collection type (e.g. Collection<Integer>))");
                return false;
            }
            referenceType = elementType;
        } else {
            // Multiplicity one reference -> non-collection type
            if (returnType.getKind() == TypeKind.VOID) {
                errorMessage("The reference getter " + potentialMethod + " for the multiplicity one reference " + referenceName + " is invalid.  It must have a non-void return type.");
                return false;
            }
            // With subtypes accepted, List<Column> or Set<Column> is refused as a single-valued
            // reference.
            if (isCollectionType(returnType, true)) {
                errorMessage("The reference getter " + potentialMethod + " for the multiplicity one reference " + referenceName + " is invalid.  It must not be a collection type.");
                return false;
            }
            referenceType = returnType;
        }
        String reverseReferenceName = JavaModelUtils.cleanStringAnnotationValue(getterAnnotation.reverseReferenceName());
        // The ReferenceInfo is stored under the reference name. Adders, setters and
        // validateReferences all resolve the reference through this entry.
        ReferenceInfo refInfo = new ReferenceInfo(referenceName, getterAnnotation.upperBound(), referenceType, reverseReferenceName);
        owner.addReferenceInfo(referenceName, refInfo);
        AbstractMethodToImplement info = new ReferenceGetter(referenceName, getterAnnotation, method);
        owner.addMethodInfo(info);
        return true;
    }

    // An adder belongs to a multiplicity-many reference that already exists, returns void and
    // takes one parameter. Its name comes from referenceName or getFeatureNameFromAdder.
    private boolean processAsReferenceAdder(ModeledClass owner, Element potentialMethod) {
        OmsReferenceAdder adderAnnotation = potentialMethod.getAnnotation(OmsReferenceAdder.class);
        if (adderAnnotation == null) {
            return false;
        }
        ExecutableElement method = toExecutableElement(potentialMethod, adderAnnotation);
        if (method == null) {
            return false;
        }
        Name methodName = method.getSimpleName();
        String referenceName = JavaModelUtils.cleanStringAnnotationValue(adderAnnotation.referenceName());
        if (referenceName == null) {
            referenceName = JavaModelUtils.getFeatureNameFromAdder(methodName.toString());
        }
        if (referenceName == null) {
            errorMessage("Could not determine reference name for " + potentialMethod + " with annotation " + adderAnnotation);
            return false;
        }
        ReferenceInfo refInfo = owner.getReferenceInfo(referenceName);
        if (refInfo == null) {
            errorMessage("Error processing adder " + method + " with annotation  " + adderAnnotation + ": the reference " + referenceName + " is not defined.  Is the getter missing or unprocessable?");
            return false;
        }
        if (refInfo.getUpperBound() <= 1) {
            errorMessage("Error processing adder " + method + " with annotation  " + adderAnnotation + ": only multiplicity many references can have an adder.  This reference has an upper bound of " + refInfo.getUpperBound());
            return false;
        }
        TypeMirror returnType = method.getReturnType();
        if (returnType.getKind() != TypeKind.VOID) {
            errorMessage("The return type for the adder " + potentialMethod + " is invalid.  It must be void.");
            return false;
        }
        List<? extends VariableElement> parameters = method.getParameters();
        if (parameters.size() != 1) {
            errorMessage("The reference adder " + potentialMethod + " is invalid.  It must have have exactly 1 parameter.");
            return false;
        }
        VariableElement parameterElement = parameters.get(0);
        TypeMirror parameterType = parameterElement.asType();
        AbstractMethodToImplement methodToAdd = null;
        TypeMirror parameterElementType = getElementType(parameterType);
        // The parameter type decides the adder kind. Take a reference whose referenced type is
        // Column. addColumns(List<Column>) is any Collection subtype with element Column, so it is
        // multi-valued. addColumn(Column) is single-valued. Anything else is an error.
        if (isCollectionType(parameterType, true) && parameterElementType != null && parameterElementType.equals(refInfo.getReferencedType())) {
            // multi-valued adder
            methodToAdd = new ReferenceAdder(referenceName, method, true);
            owner.addMethodInfo(methodToAdd);
            return true;
        }
        // Single valued adder
        else if (parameterType.equals(refInfo.getReferencedType())) {
            // single-valued adder
            methodToAdd = new ReferenceAdder(referenceName, method, false);
            owner.addMethodInfo(methodToAdd);
            return true;
        }
        errorMessage("The reference adder " + potentialMethod + " is invalid.  The type of the parameter is incorrect.  It should be " + refInfo.getReferencedType() + " or Collection<" + refInfo.getReferencedType() + ">.  Instead we found " + parameterType);
        return false;
    }

    // A reference setter belongs to a multiplicity-one reference that already exists, returns void
    // and takes one parameter whose type equals the referenced type. Its name comes from
    // referenceName or getFeatureNameFromSetter.
    private boolean processAsReferenceSetter(ModeledClass owner, Element potentialMethod) {
        OmsReferenceSetter setterAnnotation = potentialMethod.getAnnotation(OmsReferenceSetter.class);
        if (setterAnnotation == null) {
            return false;
        }
        ExecutableElement method = toExecutableElement(potentialMethod, setterAnnotation);
        if (method == null) {
            return false;
        }
        Name methodName = method.getSimpleName();
        String referenceName = JavaModelUtils.cleanStringAnnotationValue(setterAnnotation.referenceName());
        if (referenceName == null) {
            referenceName = JavaModelUtils.getFeatureNameFromSetter(methodName.toString());
        }
        if (referenceName == null) {
            errorMessage("Could not determine reference name for " + potentialMethod + " with annotation " + setterAnnotation);
            return false;
        }
        ReferenceInfo refInfo = owner.getReferenceInfo(referenceName);
        if (refInfo == null) {
            errorMessage("Error processing reference setter " + method + " with annotation  " + setterAnnotation + ": the reference " + referenceName + " is not defined.  Is the getter missing or unprocessable?");
            return false;
        }
        // A reference setter is allowed only when the upper bound is at most 1. Multiplicity-many
        // references use adders instead.
        if (refInfo.getUpperBound() > 1) {
            errorMessage("Error processing reference setter " + method + " with annotation  " + setterAnnotation + ": only multiplicity one references can have a setter.  This reference has an upper bound of " + refInfo.getUpperBound());
            return false;
        }
        TypeMirror returnType = method.getReturnType();
        if (returnType.getKind() != TypeKind.VOID) {
            errorMessage("The return type for the reference setter " + potentialMethod + " is invalid.  It must be void.");
            return false;
        }
        List<? extends VariableElement> parameters = method.getParameters();
        if (parameters.size() != 1) {
            errorMessage("The reference setter " + potentialMethod + " is invalid.  It must have have exactly 1 parameter.");
            return false;
        }
        VariableElement parameterElement = parameters.get(0);
        TypeMirror parameterType = parameterElement.asType();
        // Single valued setter
        if (parameterType.equals(refInfo.getReferencedType())) {
            AbstractMethodToImplement methodToAdd = new ReferenceSetter(referenceName, method);
            owner.addMethodInfo(methodToAdd);
            return true;
        }
        errorMessage("The reference setter " + potentialMethod + " is invalid.  The type of the parameter is incorrect.  It should be " + refInfo.getReferencedType() + " or Collection<" + refInfo.getReferencedType() + ">.  Instead we found " + parameterType);
        return false;
    }

    // Deferral depends only on the annotation being present, not on whether the method is valid.
    // Validation happens in the second pass.
    private boolean isDeferredMethod(Element m) {
        if (!isMethod(m)) {
            return false;
        }
        ExecutableElement method = (ExecutableElement) m;
        return method.getAnnotation(OmsReferenceAdder.class) != null || method.getAnnotation(OmsReferenceSetter.class) != null;
    }

    // Requires both the METHOD kind and the ExecutableElement interface, which excludes
    // constructors and initializers.
    private boolean isMethod(Element enclosedElement) {
        return enclosedElement.getKind() == ElementKind.METHOD && enclosedElement instanceof ExecutableElement;
    }

    // Tells whether a type is java.util.Collection. With acceptSubTypes set, it also accepts any
    // type whose type hierarchy reaches Collection. Primitives, arrays and type variables are
    // never collections.
    private boolean isCollectionType(TypeMirror potentialCollectionType, boolean acceptSubTypes) {
        if (!(potentialCollectionType instanceof DeclaredType)) {
            return false;
        }
        DeclaredType declaredCollectionType = (DeclaredType) potentialCollectionType;
        Element collectionTypeElement = declaredCollectionType.asElement();
        if (!(collectionTypeElement instanceof TypeElement)) {
            return false;
        }
        // Okay, we have the type correct, but we need to see if it's a Collection type
        TypeMirror collectionType = processingEnv.getElementUtils().getTypeElement(Collection.class.getName()).asType();
        // The candidate's element is compared through its generic declared form. Type arguments on
        // the candidate therefore do not matter: Collection<Column> and raw Collection give the
        // same answer.
        TypeMirror asType = ((TypeElement) collectionTypeElement).asType();
        if (acceptSubTypes) {
            return isSubType(collectionType, asType);
        } else {
            return asType.equals(collectionType);
        }
    }

    // Same approach as isCollectionType, with subtypes always accepted, applied to IOMInstance.
    private boolean isIomInstance(TypeMirror candidateType) {
        if (!(candidateType instanceof DeclaredType)) {
            return false;
        }
        DeclaredType declaredType = (DeclaredType) candidateType;
        Element typeElement = declaredType.asElement();
        if (!(typeElement instanceof TypeElement)) {
            return false;
        }
        // Okay, we have the type correct, but we need to see if it's an IOMInstance type
        TypeMirror iomInstanceType = processingEnv.getElementUtils().getTypeElement(IOMInstance.class.getName()).asType();
        TypeMirror asType = ((TypeElement) typeElement).asType();
        return isSubType(iomInstanceType, asType);
    }

    // Recursive check that walks the sub type's interfaces and then its superclass until one
    // resolves to the same type element as superType. Only type elements are compared, so generic
    // arguments are ignored.
    private boolean isSubType(TypeMirror superType, TypeMirror subType) {
        if (subType == null || subType.getKind() == TypeKind.NONE) {
            return false;
        }
        TypeElement superTypeElement = convertToTypeElement(superType);
        if (superTypeElement == null) {
            return false;
        }
        TypeElement subTypeElement = convertToTypeElement(subType);
        if (subTypeElement == null) {
            return false;
        }
        // See if the sub type is the same as super type
        if (superTypeElement.equals(subTypeElement)) {
            return true;
        }
        // See if any of the interfaces extend the super type
        for (TypeMirror iface : subTypeElement.getInterfaces()) {
            if (isSubType(superType, iface)) {
                return true;
            }
        }
        // Still no luck?  Check the superclass
        return isSubType(superType, subTypeElement.getSuperclass());
    }

    // Returns the only type argument of a declared type. It returns null for non-declared types,
    // raw types and types with two or more arguments such as Map<K, V>.
    private TypeMirror getElementType(TypeMirror collectionType) {
        if (!(collectionType instanceof DeclaredType)) {
            return null;
        }
        DeclaredType declaredCollectionType = (DeclaredType) collectionType;
        List<? extends TypeMirror> typeArguments = declaredCollectionType.getTypeArguments();
        if (typeArguments.size() != 1) {
            return null;
        }
        return typeArguments.get(0);
    }

    // Returns the declaring type element of a declared type, and null for primitives, arrays, type
    // variables and other non-declared mirrors.
    private TypeElement convertToTypeElement(TypeMirror type) {
        if (!(type instanceof DeclaredType)) {
            return null;
        }
        DeclaredType declaredType = (DeclaredType) type;
        Element typeElement = declaredType.asElement();
        if (!(typeElement instanceof TypeElement)) {
            return null;
        }
        return (TypeElement) typeElement;
    }

    private void infoMessage(String message) {
        processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, message);
    }

    // Errors are echoed to standard error and also raised through the Messager. An ERROR
    // diagnostic makes javac fail the compilation even though processing continues.
    private void errorMessage(String message) {
        System.err.println("[ERROR] " + message);
        processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, message);
    }

    private void warningMessage(String message) {
        System.err.println("[WARNING] " + message);
        processingEnv.getMessager().printMessage(Diagnostic.Kind.WARNING, message);
    }

    // Rejects an accessor annotation that was placed on a non-method, naming the annotation
    // through its toString. A null result makes every processAs method return false.
    private ExecutableElement toExecutableElement(Element potentialMethod, Object annotation) {
        if (!(potentialMethod.getKind() == ElementKind.METHOD)) {
            errorMessage(annotation + " cannot be applied to " + potentialMethod + ".  This annotation can only be on methods.");
            return null;
        }
        if (!(potentialMethod instanceof ExecutableElement)) {
            errorMessage("Unexpected type.  Found it on " + potentialMethod);
            return null;
        }
        return (ExecutableElement) potentialMethod;
    }

    // This override takes the place of the @SupportedSourceVersion value. It reports whatever the
    // running compiler supports, so newer source levels do not draw a version warning.
    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

}
