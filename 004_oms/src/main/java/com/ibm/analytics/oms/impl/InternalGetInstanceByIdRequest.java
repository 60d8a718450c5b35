/*
 * Carries a GetInstanceByIdRequest with an optional instance to fill in, and copies the wrapped
 * request's target repository onto itself.
 */
package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.GetInstanceByIdRequest;
import com.ibm.analytics.oms.MetadataRequest;
import com.ibm.analytics.oms.instance.IOMInstance;

/**
 * Wraps a GetInstanceByIdRequest together with an optional instance to populate.
 */
public class InternalGetInstanceByIdRequest extends MetadataRequest
{
	private IOMInstance toPopulate_;
	private GetInstanceByIdRequest req_;
	
	public InternalGetInstanceByIdRequest(GetInstanceByIdRequest req)
	{
		// No instance to populate, so getObjectToPopulate returns null.
		this(null, req);
	}
	
	public InternalGetInstanceByIdRequest(IOMInstance toPopulate, GetInstanceByIdRequest req)
	{
		toPopulate_ = toPopulate;
		req_ = req;
		// req must be non-null because its target repository is read here.
		setTargetRepository(req.getTargetRepository());
	}
	
	public IOMInstance getObjectToPopulate()
	{
		return toPopulate_;
	}
	
	public GetInstanceByIdRequest getRequest()
	{
		return req_;
	}
}
