package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTopLevelType;
import com.ibm.analytics.oms.model.OMTraitType;
import com.ibm.analytics.oms.model.OMTypeId;

/**
 * A type lookup that allows submission of type definitions that should be
 * added to the cache to save a remote lookup.
 */
public interface IOMClassLookup
{
	/**
	 * Like lookupType, but with an explicit cast to OMClassType
	 */
	OMClassType lookupClass(OMTypeId typeId) throws OMException;
	
	/**
	 * Like lookupType, but with an explicit cast to OMClassType
	 * @throws OMException 
	 */
	OMClassType lookupClass(OMRepositoryId repo, OMTypeId typeId) throws OMException;
	
	/**
	 * Like lookupType, but with an explicit cast to OMTraitType
	 * @throws OMException 
	 */
	OMTraitType lookupTrait(OMTypeId typeId) throws OMException;
	
	/**
	 * Like lookupType, but with an explicit cast to OMTraitType
	 * @throws OMException 
	 */
	OMTraitType lookupTrait(OMRepositoryId repo, OMTypeId typeId) throws OMException;
	
	/**
	 * @param typeId The ID of a type to query.
	 * @return True if the type is in the type cache, false otherwise.
	 */
	boolean isCached(OMTypeId typeId);
	
	/**
	 * Retrieves a type, returning null if it is not present.
	 * @param typeId The ID of a type to query
	 * @return The type with the specified ID, or null if it was not found.
	 * @throws OMException Some unspecified exception occurred
	 */
	OMTopLevelType lookupType(OMTypeId typeId) throws OMException;
	
	/**
	 * 
	 * @param repo The repository to search in. If this is null, it is like calling lookupType(typeId)
	 * @param typeId The ID of a type to query
	 * @return The type with the specified ID, or null if it was not found.
	 * @throws OMException 
	 */
	OMTopLevelType lookupType(OMRepositoryId repo, OMTypeId typeId) throws OMException;
	
	/**
	 * Add a type to the cache.
	 * @param typeId The ID of a type whose value will be set.
	 * @param value The type to cache
	 */
	void registerType(OMTypeId typeId, OMTopLevelType value);
	
	/**
	 * Clear the type cache.
	 */
	void clearCache();
}
