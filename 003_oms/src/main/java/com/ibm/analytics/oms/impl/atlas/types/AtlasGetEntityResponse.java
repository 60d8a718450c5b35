/*
 * Holds the parsed reply for a single entity: the request id, the GUID under the JSON key "GUID",
 * and the full entity definition, as Gson fills them.
 */
package com.ibm.analytics.oms.impl.atlas.types;

import com.google.gson.annotations.SerializedName;

public class AtlasGetEntityResponse {
	@SerializedName("requestId")
	private String requestId_;
	@SerializedName("GUID")
	private String guid_;
	@SerializedName("definition")
	private AtlasEntity definition_;
	
	public String getRequestId() {
		return requestId_;
	}

	public String getGUID() {
		return guid_;
	}

	public AtlasEntity getDefinition() {
		return definition_;
	}
}
