/*
 * Two query kinds: Atlas DSL queries and Gremlin queries.
 */
package com.ibm.analytics.oms.impl.atlas.handler.search;

public enum QueryType
{
	ATLAS_DSL_QUERY, 
	GREMLIN_QUERY

}
