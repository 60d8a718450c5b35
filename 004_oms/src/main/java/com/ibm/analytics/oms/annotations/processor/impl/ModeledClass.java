/*
 * Holds what is known about one annotated interface: its type element, enclosing package,
 * reference info by name and methods to implement by name. It writes the source of the
 * implementation class from this. The generated class is named typeName plus "Impl" in the
 * interface's package plus ".impl", extends OMModeledInstance, implements the interface, and has a
 * constructor that takes an IOMInstance delegate. After the constructor come the methods' code in
 * sorted order.
 */
package com.ibm.analytics.oms.annotations.processor.impl;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.CodeGenerationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.Element;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;

public class ModeledClass implements Comparable<ModeledClass> {
	private String typeName_;
	private TypeElement elem_;
	private PackageElement pkg_;
	private Map<String, ReferenceInfo> referenceInfo_ = new HashMap<String, ReferenceInfo>();
	/**
	 * Keyed by method name only, so overloaded methods that share a name cannot both be kept.
	 */
	private Map<String, AbstractMethodToImplement> methods_ = new HashMap<String, AbstractMethodToImplement>();
	
	public ModeledClass(String typeName, TypeElement elem) {
		// pkg_ is null when no enclosing package is found, and getGeneratedPackageName then throws
		// NullPointerException.
		pkg_ = findPackage(elem);
		elem_ = elem;
		typeName_ = typeName;
	}
	
	public String getTypeName() {
		return typeName_;
	}
	
	public String getQualifiedInterfaceName() {
		return elem_.getQualifiedName().toString();
	}
	
	public String getSimpleInterfaceName() {
		return elem_.getSimpleName().toString();
	}
		
	/**
	 * The type name, not the interface name, drives this: typeName "Person" gives "PersonImpl".
	 */
	public String getGeneratedClassName() {
		return typeName_+"Impl";
	}
	
	/**
	 * For an interface in package com.example.model, this gives com.example.model.impl.
	 */
	public String getGeneratedPackageName() throws OMException {
		return pkg_.getQualifiedName().toString()+".impl";
	}

	public void addMethodInfo(AbstractMethodToImplement info) {
		methods_.put(info.getMethodName(), info); // Overwrites any previous entry having the same method name.
	}


	public boolean hasMethod(String name) {
		return methods_.containsKey(name);
	}

	public boolean hasMethod(AbstractMethodToImplement method) {
		return hasMethod(method.getMethodName());
	}
	
	public Collection<AbstractMethodToImplement> getMethods() {
		return methods_.values();
	}
	
	public void generateCode(StringBuilder sb) throws OMException {
		sb.append("package ").append(getGeneratedPackageName()).append(";").append(CodeGenerationUtils.NEWLINE);
		sb.append(CodeGenerationUtils.NEWLINE);
		sb.append("import com.ibm.analytics.oms.instance.OMModeledInstance;").append(CodeGenerationUtils.NEWLINE);
		sb.append("import com.ibm.analytics.oms.instance.IOMInstance;").append(CodeGenerationUtils.NEWLINE);
		sb.append(CodeGenerationUtils.NEWLINE);
		sb.append("public class ").append(getGeneratedClassName()).append(" extends OMModeledInstance implements ").append(getQualifiedInterfaceName()).append(" {").append(CodeGenerationUtils.NEWLINE);
		sb.append(CodeGenerationUtils.NEWLINE);
		sb.append("    public ").append(getGeneratedClassName()).append("(IOMInstance delegate) {").append(CodeGenerationUtils.NEWLINE);
		sb.append("        super(delegate);").append(CodeGenerationUtils.NEWLINE);
		sb.append("    }").append(CodeGenerationUtils.NEWLINE);
		sb.append(CodeGenerationUtils.NEWLINE);

		// Copies the values before sorting so methods_ is left untouched; sorting by feature name
		// and then method name makes the output independent of HashMap iteration order.
		List<AbstractMethodToImplement> methods = new ArrayList<AbstractMethodToImplement>(getMethods());
		Collections.sort(methods);
		for (AbstractMethodToImplement nextM : methods) {
			nextM.generateCode(sb);
		}
		sb.append("}");

		
	}

	/**
	 * Walks enclosing elements upward, so a nested interface resolves to the package of its
	 * outermost type; it returns null if the chain ends without reaching a package.
	 */
	private PackageElement findPackage(Element element) {
		Element parent = element.getEnclosingElement();
		if (parent == null) {
			return null;
		}
		if (parent instanceof PackageElement) {
			return (PackageElement)parent;
		}
		return findPackage(parent);
	}

	public void addReferenceInfo(String referenceName, ReferenceInfo info) {
		referenceInfo_.put(referenceName, info);
	}

	public ReferenceInfo getReferenceInfo(String fRefName) {
		return referenceInfo_.get(fRefName);
	}	

	public Collection<ReferenceInfo> getReferences() {
		return referenceInfo_.values();
	}

	/**
	 * Orders by qualified interface name, the same string toString returns.
	 */
	@Override
	public int compareTo(ModeledClass o) {
		return getQualifiedInterfaceName().compareTo(o.getQualifiedInterfaceName());
	}

	public TypeElement getTypeElement() {
		return elem_;
	}
	
	@Override
	public String toString() {
		return getQualifiedInterfaceName();
	}

}
