/*
 * Provides the single shared, immutable base package that the root model types, OMObject and
 * OMPackageRegistry, pass to their constructors.
 */
package com.ibm.analytics.oms.base;

import com.ibm.analytics.oms.model.OMPackage;

public final class OMBasePackage extends OMPackage {

	private static OMBasePackage instance_ = null;
		
	private OMBasePackage(){
		super("http://OMSBase/1.0", "OMSBase");		
		setImmutable();
	}
	
	public synchronized static OMBasePackage getInstance(){
		if ( instance_ == null ){
			instance_ = new OMBasePackage();
		}
		return instance_;
	}
}
