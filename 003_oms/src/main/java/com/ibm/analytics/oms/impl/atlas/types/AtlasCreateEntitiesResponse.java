/*
 * Holds the parsed reply to an entity-creation call: the request id, the GUIDs read from the JSON
 * key "GUID", and an entity definition, all filled by Gson.
 */
package com.ibm.analytics.oms.impl.atlas.types;

import com.google.gson.annotations.SerializedName;

public class AtlasCreateEntitiesResponse {
	@SerializedName("requestId")
	private String requestId_;
	@SerializedName("GUID")
	private String[] guids_;
	@SerializedName("definition")
	private AtlasEntity definition_;
	
	public String getRequestId() {
		return requestId_;
	}

	/**
	 * Returns a copy, so changes made by callers do not reach the stored array.
	 */
	public String[] getGUIDs() {
		return guids_.clone();
	}

	public AtlasEntity getDefinition() {
		return definition_;
	}
}
