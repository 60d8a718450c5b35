/*
 * Carries the body of a request that attaches a trait: Gson writes the trait name under the JSON
 * key "typeName" and the attribute map under "values".
 */
package com.ibm.analytics.oms.impl.atlas.types;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AtlasAddTraitRequest {
	@SerializedName("typeName")
    private String traitName_;
	@SerializedName("values")
    private final Map<String, Object> attributeValues_ = new HashMap<>();

    public String getTraitName() {
        return traitName_;
    }
    public void setTraitName(String typeName) {
		traitName_ = typeName;
	}
}
