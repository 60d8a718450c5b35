/*
 * Holds the parsed reply to a type lookup: the type name, the request id, and an AtlasTypeList
 * with the returned definitions; the setters let the same object be filled by hand as well as by
 * Gson.
 */
package com.ibm.analytics.oms.impl.atlas.types;

import com.google.gson.annotations.SerializedName;

public class TypeDefinitionLookupResult {
	@SerializedName("typeName")
    private String typeName_;
	@SerializedName("definition")
    private AtlasTypeList definition_;
	@SerializedName("requestId")
    private String requestId_;

	public String getTypeName() {
		return typeName_;
	}
	
	public void setTypeName(final String typeName) {
		typeName_ = typeName;
	}
	
	public AtlasTypeList getDefinition() {
		return definition_;
	}
	
	public void setDefinition(final AtlasTypeList definition) {
		definition_ = definition;
	}
	
	public String getRequestId() {
		return requestId_;
	}
	public void setRequestId(final String requestId) {
		requestId_ = requestId;
	}
}
