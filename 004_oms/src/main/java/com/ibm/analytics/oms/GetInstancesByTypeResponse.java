/*
 * Result of a lookup by type that reuses the id list of InstanceIdsResponse unchanged.
 */
package com.ibm.analytics.oms;

public class GetInstancesByTypeResponse extends InstanceIdsResponse {
}
