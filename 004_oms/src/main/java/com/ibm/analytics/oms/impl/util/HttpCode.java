package com.ibm.analytics.oms.impl.util;

/**
 * A collection of http status codes
 */
public interface HttpCode {
  /**
   * Plain HTTP status code values for use as constants.
   */
  public int CREATED = 201;
  public int CONFLICT = 409;
  public int OK = 200;
  public int BAD_REQUEST = 400;
  public int INTERNAL_SERVER_ERROR = 500;
  public int NOT_FOUND = 404;
}
