/*
 * Caches top-level types by ID in a HashMap and fetches misses from an IMetadataClient through
 * getType requests, storing only non-null results. The cache is keyed by type ID alone, so a type
 * cached from one repository is returned for any repository asked for. registerType, isCached and
 * clearCache all work on that same map, which MetadataClientInvocationHandler empties before each
 * proxied call.
 */
package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.GetTypeRequest;
import com.ibm.analytics.oms.GetTypeResponse;
import com.ibm.analytics.oms.IMetadataClient;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTopLevelType;
import com.ibm.analytics.oms.model.OMTypeId;

import java.util.HashMap;
import java.util.Map;

public class MetadataClientOMClassLookup extends AbstractTypeLookup
{
	private Map<OMTypeId, OMTopLevelType> cache_;
	private IMetadataClient client_;
	/**
	 * Null unless supplied; the single-argument lookupType then sends requests with no target
	 * repository set.
	 */
	private OMRepositoryId defaultRepositoryId_;
	
	public MetadataClientOMClassLookup(IMetadataClient client)
	{
		cache_ = new HashMap<OMTypeId, OMTopLevelType>();
		client_ = client;
	}
	
	public MetadataClientOMClassLookup(IMetadataClient client, OMRepositoryId defaultRepositoryId)
	{
		cache_ = new HashMap<OMTypeId, OMTopLevelType>();
		client_ = client;
		defaultRepositoryId_ = defaultRepositoryId;
	}
	
	@Override
	public OMTopLevelType lookupType(OMRepositoryId repo, OMTypeId typeId) throws OMException
	{
		OMTopLevelType result = cache_.get(typeId);
		if (result != null)
			return result;
		// With no client, a cache miss simply returns null.
		if (client_ == null)
			return null;
		
		GetTypeRequest req = new GetTypeRequest();
		req.setTypeId(typeId);
		// A null repo leaves the request's target repository unset.
		if (repo != null)
		{
			req.setTargetRepository(repo);
		}
		GetTypeResponse resp = client_.getType(req);
		result = resp.getType();
		if (result != null)
			cache_.put(typeId, result);
		return result;
	}
	
	@Override
	public OMTopLevelType lookupType(OMTypeId typeId) throws OMException
	{
		return lookupType(defaultRepositoryId_, typeId);
	}

	@Override
	public void registerType(OMTypeId typeId, OMTopLevelType type) 
	{
		cache_.put(typeId, type);
	}

	@Override
	public boolean isCached(OMTypeId typeId) 
	{
		return cache_.containsKey(typeId);
	}

	@Override
	public void clearCache() 
	{
		cache_.clear();
	}
}
