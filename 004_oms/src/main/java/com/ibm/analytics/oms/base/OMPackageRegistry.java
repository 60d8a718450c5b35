/*
 * Defines a lazily created singleton class type in the base package that describes a package
 * registry entry. An entry holds string arrays of type names and trait names, plus required name,
 * uri and prefix strings. The attributes are added in the constructor before setImmutable freezes
 * the type.
 */
package com.ibm.analytics.oms.base;

import com.ibm.analytics.oms.model.OMArrayType;
import com.ibm.analytics.oms.model.OMAttribute;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMPrimitiveType;

public final class OMPackageRegistry extends OMClassType {
	private static OMPackageRegistry instance_ = null;
	
	private OMPackageRegistry(){
		super(OMBasePackage.getInstance(),"OMPackageRegistry");
		
		addAttributes(this);
		
		setImmutable();
	}
	
	public synchronized static OMPackageRegistry getInstance(){
		if ( instance_ == null ){
			instance_ = new OMPackageRegistry();
		}
		return instance_;
	}
	
	private void addAttributes(OMClassType owner){
			// Each OMAttribute attaches itself to owner when it is built. The local variable is
			// reused only to set each attribute's data type and required flag right after
			// construction.
			OMAttribute attribute = new OMAttribute(owner,"typeList");
			attribute.setDataType(new OMArrayType(OMPrimitiveType.STRING));
			attribute = new OMAttribute(owner,"traitList");
			attribute.setDataType(new OMArrayType(OMPrimitiveType.STRING));
			attribute = new OMAttribute(owner,"name");
			attribute.setDataType(OMPrimitiveType.STRING);
			attribute.setRequired(true);
			attribute = new OMAttribute(owner,"uri");
			attribute.setDataType(OMPrimitiveType.STRING);
			attribute.setRequired(true);
			attribute = new OMAttribute(owner,"prefix");
			attribute.setDataType(OMPrimitiveType.STRING);
			attribute.setRequired(true);		
	}
	
	@Override
	public OMClassType getSuperType() {
		return null;	
	}
}
