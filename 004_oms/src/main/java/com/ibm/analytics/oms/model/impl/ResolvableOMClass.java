/*
 * A class-type reference keyed by type id; the owner constructor sets id and cached value
 * together, so getValue needs no lookup.
 */
package com.ibm.analytics.oms.model.impl;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMTypeId;

public class ResolvableOMClass extends AbstractResolvable<OMTypeId, OMClassType> {
	
	public ResolvableOMClass(OMClassType ownerType) {
		super(ownerType.getTypeId(), ownerType);		
	}
	
	public ResolvableOMClass() {
		
	}

	@Override
	protected OMClassType resolve(OMTypeId id) throws OMException {		
		return lookup_.lookupClass(id);
	}
	

	

}
