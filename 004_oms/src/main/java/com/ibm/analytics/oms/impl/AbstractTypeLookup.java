/*
 * Implements the typed class and trait lookups of IOMClassLookup on top of the untyped lookupType
 * overloads that subclasses supply. Each typed method fetches the type, checks its runtime kind
 * with instanceof, and either casts and returns it or throws TypeNotFoundException naming the
 * requested ID and what was actually found.
 */
package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.TypeNotFoundException;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTopLevelType;
import com.ibm.analytics.oms.model.OMTraitType;
import com.ibm.analytics.oms.model.OMTypeId;

/**
 * An abstract implementation of IOMClassLookup that defines
 * the typed lookups in terms of the untyped lookups.
 */
public abstract class AbstractTypeLookup implements IOMClassLookup
{
	@Override
	public OMClassType lookupClass(OMTypeId typeId) throws OMException 
	{
		OMTopLevelType type = lookupType(typeId);
		// instanceof is also false for null, so a missing type ends in the exception with "Found:
		// null" rather than a null return.
		if (type instanceof OMClassType)
		{
			return (OMClassType) type;
		}
		else
		{
			throw new TypeNotFoundException("Class not found: " + typeId + ".  Found: " + type);
		}
	}
	
	@Override
	public OMClassType lookupClass(OMRepositoryId repo, OMTypeId typeId) throws OMException 
	{
		OMTopLevelType type = lookupType(repo, typeId);
		if (type instanceof OMClassType)
		{
			return (OMClassType) type;
		}
		else
		{
			throw new TypeNotFoundException("Class not found: " + typeId + ".  Found: " + type);
		}
	}
	
	@Override
	public OMTraitType lookupTrait(OMTypeId typeId) throws OMException 
	{
		OMTopLevelType type = lookupType(typeId);
		// A type that exists but is of the wrong kind, such as a class requested as a trait, is
		// reported as not found too.
		if (type instanceof OMTraitType)
		{
			return (OMTraitType) type;
		}
		else
		{
			throw new TypeNotFoundException("Trait not found: " + typeId + ".  Found: " + type);
		}
	}

	@Override
	public OMTraitType lookupTrait(OMRepositoryId repo, OMTypeId typeId) throws OMException 
	{
		OMTopLevelType type = lookupType(repo, typeId);
		if (type instanceof OMTraitType)
		{
			return (OMTraitType) type;
		}
		else
		{
			throw new TypeNotFoundException("Trait not found: " + typeId + ".  Found: " + type);
		}
	}
}
