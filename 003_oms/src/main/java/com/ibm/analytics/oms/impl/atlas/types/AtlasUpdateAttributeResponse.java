/*
 * Holds only the request id that Gson reads from the reply to an attribute update.
 */
package com.ibm.analytics.oms.impl.atlas.types;

import com.google.gson.annotations.SerializedName;

public class AtlasUpdateAttributeResponse {
	@SerializedName("requestId")
	private String requestId_;

	public String getRequestId() {
		return requestId_;
	}
}
