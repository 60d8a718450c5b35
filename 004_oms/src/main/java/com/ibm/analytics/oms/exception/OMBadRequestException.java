package com.ibm.analytics.oms.exception;

/**
 * Designed to represent errors in the request that are caused directly by the client. This includes
 * 
 * 1. Strings which cannot be serialized/deserialized to/from the REST web interface
 * 2. Programming errors where a client mistakenly passes a null value
 *
 */
public class OMBadRequestException extends OMException
{

  private static final long serialVersionUID = 8243013787015068625L;

  /**
   * Exception thrown when a client passes in a value which violates the rules of the API and
   * it is therefore clear that the client is at fault.
   * 
   * @param errorMessage
   * @param cause
   */
  public OMBadRequestException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }
  

  /**
   * For client errors that are detected locally and have no underlying cause.
   */
  public OMBadRequestException(String errorMessage)
  {
    super(errorMessage);
  }
}
