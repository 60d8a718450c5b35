/*
 * Holds the parsed reply to an entity deletion: the request id and the GUIDs listed under the JSON
 * key "GUID".
 */
package com.ibm.analytics.oms.impl.atlas.types;

import com.google.gson.annotations.SerializedName;

public class AtlasDeleteEntitiesResponse {
	@SerializedName("requestId")
	private String requestId_;
	@SerializedName("GUID")
	private String [] guids_;
	
	public String getRequestId() {
		return requestId_;
	}

	/**
	 * Hands out a clone so callers cannot alter the stored array.
	 */
	public String [] getGUIDs() {
		return guids_.clone();
	}
}
