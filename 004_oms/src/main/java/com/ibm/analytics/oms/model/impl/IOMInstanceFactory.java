/*
 * Contract for building model instances by type name, optionally around a delegate, with matching
 * checks for whether a name can be built.
 */
package com.ibm.analytics.oms.model.impl;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.instance.IOMInstance;

public interface IOMInstanceFactory {
	
	IOMInstance createInstance(String typeName) throws OMException;
	IOMInstance createInstance(String typeName, IOMInstance delegate) throws OMException;
	boolean canCreateInstance(String typeName) throws OMException;
	boolean canCreateInstance(String typeName, IOMInstance delegate) throws OMException;

}
