/*
 * Provides the single shared, immutable model package for authorization types; it is created
 * lazily on first request and then reused.
 */
package com.ibm.analytics.oms.base;

import com.ibm.analytics.oms.model.OMPackage;

public final class OMAuthorizationPackage extends OMPackage {

	private static OMAuthorizationPackage instance_ = null;
		
	private OMAuthorizationPackage(){
		super("http://1.0/AuthorizationPackage", "AuthorizationPackage");
		setImmutable();
	}
	
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static OMAuthorizationPackage getInstance(){
		if ( instance_ == null ){
			instance_ = new OMAuthorizationPackage();
		}
		return instance_;
	}
}
