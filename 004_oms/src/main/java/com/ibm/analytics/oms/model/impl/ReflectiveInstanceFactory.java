/*
 * Creates generic instances for types in one package. It joins the package's URI and name with a
 * type name to form a type id, then asks the class lookup for that class. Only the creation and
 * check without a delegate are supplied here, so subclasses must provide the delegate variants.
 */
package com.ibm.analytics.oms.model.impl;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.IOMClassLookup;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.instance.OMInstance;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMPackageId;
import com.ibm.analytics.oms.model.OMTypeId;

public abstract class ReflectiveInstanceFactory implements IOMInstanceFactory {

	private IOMClassLookup classLookup_;
	private OMPackageId pkgId_;
	
	public ReflectiveInstanceFactory(OMPackageId pkg, IOMClassLookup lookup) {
		this.classLookup_ = lookup;
		this.pkgId_ = pkg;
	}
	
	private OMTypeId getTypeId(String name) {
		return new OMTypeId(pkgId_.getUri(), pkgId_.getName(), name);
	}
	
	@Override
	public IOMInstance createInstance(String typeName) throws OMException {
		OMClassType type = getType(typeName);
		OMInstance instance = new OMInstance();
		instance.setType(type);
		
		return instance;
	}

	private OMClassType getType(String typeName) throws OMException {
		OMTypeId typeId = getTypeId(typeName);		
		OMClassType type = this.classLookup_.lookupClass(typeId);
		return type;
	}
	
	@Override
	public boolean canCreateInstance(String typeName) throws OMException {
		OMTypeId typeId = getTypeId(typeName);		
		OMClassType type = this.classLookup_.lookupClass(typeId);		
		// A type counts as creatable exactly when the lookup returns a non-null class for the
		// built id.
		return type != null;
	}


}
