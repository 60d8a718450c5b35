/*
 * Wraps a client request together with the session info, Atlas dispatcher and connection options
 * that request handlers need to process it. It is the argument type of
 * IMetadataRequestHandler.processRequest. The target repository is never stored here but is read
 * from the wrapped request each time.
 */
package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.IMetadataRequest;
import com.ibm.analytics.oms.PojoConnectionOptions;
import com.ibm.analytics.oms.impl.atlas.IAtlasRequestDispatcher;
import com.ibm.analytics.oms.model.OMRepositoryId;

public class InternalMetadataRequest<T extends IMetadataRequest>
                    implements IMetadataRequest {
	
	protected ISessionInfo sessionInfo_;
	protected IAtlasRequestDispatcher dispatcher_;
	protected PojoConnectionOptions connectionOptions_;
	protected T request_; 

	public InternalMetadataRequest(ISessionInfo info, IAtlasRequestDispatcher dispatcher,
			PojoConnectionOptions connectionOptions, T request) {
		
		this.dispatcher_ = dispatcher;
		this.request_ = request;
		this.sessionInfo_ = info;
		this.connectionOptions_ = connectionOptions;
	}
	
	public ISessionInfo getSessionOptions() {
		return sessionInfo_;
	}

	/**
	 * This changes only the session info seen by handlers; the wrapped request and the dispatcher
	 * stay as they were.
	 */
	public void setSessionOptions(ISessionInfo sessionInfo) {
		this.sessionInfo_ = sessionInfo;
	}

	public T getRequest() {
		return request_;
	}
	
	public IAtlasRequestDispatcher getDispatcher() {
		return dispatcher_;
	}

	/**
	 * Delegates to the wrapped request, so request_ must be non-null or this throws a
	 * NullPointerException.
	 */
	@Override
	public OMRepositoryId getTargetRepository() {
		return request_.getTargetRepository();
	}
    
	public PojoConnectionOptions getConnectionOptions() {
		return connectionOptions_;
	}

}
