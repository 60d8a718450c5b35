/*
 * Empty common base type for the response classes, with no state.
 */
package com.ibm.analytics.oms;

public class MetadataResponse {

    public MetadataResponse() {}
}
