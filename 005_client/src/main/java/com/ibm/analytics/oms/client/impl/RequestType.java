package com.ibm.analytics.oms.client.impl;

/**
 * Enum to represent all request types. POST is used for add type
 * requests. GET is used for fetching data. Whereas, PUT is used for
 * updating data.
 * 
 *
 */
public enum RequestType {
  GET,
  POST,
  PUT,
  DELETE
}
