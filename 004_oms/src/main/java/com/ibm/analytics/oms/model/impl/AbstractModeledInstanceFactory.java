/*
 * Dispatches instance creation by type name to creator objects that subclasses register in a
 * shared map. Each name has one creator, which builds an instance alone or around a delegate. Both
 * checks only ask whether the name is registered, so a name must be registered before either
 * create method uses it.
 */
package com.ibm.analytics.oms.model.impl;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.instance.IOMInstance;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractModeledInstanceFactory implements IOMInstanceFactory {
	
	protected interface InstanceCreator {
		IOMInstance create();
		IOMInstance create(IOMInstance delegate);
	}

	/**
	 * Subclasses fill this map with type names as keys. A second put for the same name replaces
	 * the earlier creator.
	 */
	protected Map<String, InstanceCreator> instanceCreators_ = new HashMap<String, InstanceCreator>();
	
	@Override
	public IOMInstance createInstance(String typeName) throws OMException {		
		InstanceCreator creator = instanceCreators_.get(typeName);
		return creator.create();
	}

	@Override
	public boolean canCreateInstance(String typeName) {		
		return instanceCreators_.containsKey(typeName);
	}

	@Override
	public IOMInstance createInstance(String typeName, IOMInstance delagate) throws OMException {
		InstanceCreator creator = instanceCreators_.get(typeName);
		return creator.create(delagate);
	}

	@Override
	public boolean canCreateInstance(String typeName, IOMInstance delegate) {		
		return instanceCreators_.containsKey(typeName);
	}
	
	

}
