package com.ibm.analytics.oms.impl.atlas;

import com.ibm.analytics.oms.exception.OMException;

/**
 * Interface for classes capable of handling requests to a Atlas instance
 */
public interface IAtlasRequestDispatcher {
    /**
     * Dispatch a request to an Atlas endpoint
     * @param requestToDispatch - The request to send to an Atlas endpoint
     * @return The response from the Atlas endpoint for the request
     * @throws OMException
     */
    AtlasHttpResponse dispatchRequest(final AtlasHttpRequest requestToDispatch) throws OMException;
}
