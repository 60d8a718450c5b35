package com.ibm.analytics.oms.exception;

public class OMInternalServerException extends OMException {

  private static final long serialVersionUID = 1286479159634339527L;

  /**
   * 
   * @param message
   * @param cause A cause which contains no relevant information to convey to the client
   */
  public OMInternalServerException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * For server failures that have no underlying exception to attach.
   */
  public OMInternalServerException(String message) {
    super(message);
  }


}
