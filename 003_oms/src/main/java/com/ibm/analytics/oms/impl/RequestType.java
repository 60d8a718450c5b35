/*
 * Lists the four request kinds GET, POST, PUT and DELETE as constants.
 */
package com.ibm.analytics.oms.impl;

public enum RequestType {
	GET, POST, PUT, DELETE
}
