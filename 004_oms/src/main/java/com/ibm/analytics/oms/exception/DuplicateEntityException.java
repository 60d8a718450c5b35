/*
 * Reports a duplicate entity; both an error message and the triggering cause are required.
 */
package com.ibm.analytics.oms.exception;

public class DuplicateEntityException extends OMException {

  private static final long serialVersionUID = -2478465571449579763L;

  public DuplicateEntityException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

}
