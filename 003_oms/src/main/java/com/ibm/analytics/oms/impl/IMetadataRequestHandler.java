package com.ibm.analytics.oms.impl;

import com.ibm.analytics.oms.IMetadataRequest;
import com.ibm.analytics.oms.MetadataResponse;
import com.ibm.analytics.oms.exception.OMException;

/**
 * Interface for all request handlers of metadata requests.
 * Contains the business logic for performing logic against the metadata repository.
 * 
 *
 * @param <R> The request to handle
 * @param <RS> The response returned when the request is processed.
 */
public interface IMetadataRequestHandler <R extends IMetadataRequest, RS extends MetadataResponse> {

	/**
	 * Receives the user request wrapped with session, dispatcher and connection options.
	 */
	RS processRequest(InternalMetadataRequest<R> request) throws OMException;
}
