/*
 * Holds the parsed reply to a lookup of entities by type: request id, type name, and the matching
 * GUIDs, which Gson reads from the JSON key "results".
 */
package com.ibm.analytics.oms.impl.atlas.types;

import com.google.gson.annotations.SerializedName;

public class AtlasGetEntitiesByTypeResponse {
	@SerializedName("requestId")
	private String requestId_;
	@SerializedName("typeName")
	private String typeName_;
	@SerializedName("results")
	private String [] guids_;
	
	public String getRequestId() {
		return requestId_;
	}

	public String [] getGUIDs() {
		return guids_.clone();
	}
}
