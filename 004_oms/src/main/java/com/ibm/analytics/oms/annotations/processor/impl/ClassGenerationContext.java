/*
 * Holds shared bookkeeping for one generation run. Classes move from under-construction to
 * converted through conversionStarted and then conversionFinished, and lookupModeledClass checks
 * both maps, so a class that is still being built can already be found. Packages are registered by
 * qualified name, and those passed to markCreated are subtracted to give the packages still to
 * create.
 */
package com.ibm.analytics.oms.annotations.processor.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

public class ClassGenerationContext {

	
	private Map<String, ModeledPackage> allPackages_ = new HashMap<String, ModeledPackage>();
	private Set<ModeledPackage> createdPackages_ = new HashSet<ModeledPackage>();
	private Map<TypeElement, ModeledClass> convertedClasses_ = new HashMap<TypeElement, ModeledClass>();
	/**
	 * Holds classes between conversionStarted and conversionFinished; isFullyProcessed and
	 * getModeledClasses ignore them.
	 */
	private Map<TypeElement, ModeledClass> underConstruction_ = new HashMap<TypeElement, ModeledClass>();

	public ClassGenerationContext() {
		super();
	}

	
	
	public ModeledClass lookupModeledClass(TypeElement type) {
		// If we are already fully processed, return the previous result
		ModeledClass result = convertedClasses_.get(type);
		if (result != null) {
			return result;
		} else {
			// Otherwise return the class still under construction, or null if there is none
			return underConstruction_.get(type);
		}
	}
	
	
	/**
	 * Only finished conversions are included; classes still under construction are left out.
	 */
	public Collection<ModeledClass> getModeledClasses() {
		return convertedClasses_.values();
	}
	
	/**
	 * Called after conversionStarted for the same element to move its entry to the converted map;
	 * without an earlier start, the element is recorded as converted with a null class.
	 */
	public void conversionFinished(TypeElement elem) {
		ModeledClass modeledClass = underConstruction_.remove(elem);;
		convertedClasses_.put(elem,  modeledClass);
		
	}



	public boolean isFullyProcessed(Element superClass) {
		return convertedClasses_.containsKey(superClass);
	}



	public void conversionStarted(TypeElement elem, ModeledClass result) {
		underConstruction_.put(elem, result);
		
	}
	
	public ModeledPackage lookupPackage(String pkg) {
		return allPackages_.get(pkg);
	}
	
	public void addPackage(String qualifiedName, ModeledPackage arg) {
		allPackages_.put(qualifiedName, arg);
	}
	
	public Collection<ModeledPackage> getModeledPackages() {
		return allPackages_.values();
	}
	
	public void markCreated(ModeledPackage pkg) {
		createdPackages_.add(pkg);
	}
	/**
	 * Builds a fresh set on each call, so changes to it do not touch the registries; for example,
	 * packages {a, b} with a marked created gives {b}.
	 */
	public Collection<ModeledPackage> getPackagesToCreate() {
		Collection<ModeledPackage> result = new HashSet<ModeledPackage>();
		result.addAll(allPackages_.values());
		result.removeAll(createdPackages_);
		return result;
	}

}
