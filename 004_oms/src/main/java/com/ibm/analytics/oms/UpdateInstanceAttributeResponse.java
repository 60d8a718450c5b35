/*
 * Carries no data beyond its MetadataResponse base.
 */
package com.ibm.analytics.oms;

public class UpdateInstanceAttributeResponse extends MetadataResponse {

}
