/*
 * Models one entity instance in the JSON form Gson writes and reads: a fixed jsonClass marker, an
 * id, a type name, a map of attribute values and a list of trait names. Plain attributes and
 * references to other entities share the same values map, a reference being stored under its name
 * as an AtlasEntityId or as a list of them.
 */
package com.ibm.analytics.oms.impl.atlas.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtlasEntity {
    @SerializedName("jsonClass")
	private final String jsonClass_ = "org.apache.atlas.typesystem.json.InstanceSerialization$_Reference";

    @SerializedName("id")
	private AtlasEntityId id_;

    @SerializedName("typeName")
	private String typeName_;

    @SerializedName("values")
	private final Map<String, Object> attributeValues_ = new HashMap<>();

    @SerializedName("traitNames")
	private final List<String> traitNames_ = new ArrayList<>();

    @SerializedName("traits")
	private final Map<String, AtlasTrait> traits_ = new HashMap<>();

    public String getTypeName() {
        return typeName_;
    }

    public void setTypeName(final String typeName) {
        this.typeName_ = typeName;
    }

    public AtlasEntityId getId() {
        return id_;
    }

    public void setId(final AtlasEntityId id) {
        this.id_ = id;
    }

    public Map<String, Object> getAttributeValues() {
        return attributeValues_;
    }

    /**
     * Puts into the live map, so a second call with the same name replaces the earlier value.
     */
    public void setAttributeValue(final String attributeName, final Object value) {
        attributeValues_.put(attributeName, value);
    }

    public void setReferredInstance(final String referenceName, final AtlasEntityId referredInstanceId) {
        attributeValues_.put(referenceName, referredInstanceId);
    }

    public void setReferredInstances(final String referenceName, final List<AtlasEntityId> referredInstanceIds) {
        attributeValues_.put(referenceName, referredInstanceIds);
    }


    /**
     * Skips names already present, e.g. adding "A" twice leaves one entry; the check is a linear
     * scan of the list.
     */
    public void addTraitName(final String traitName) {
        if (!traitNames_.contains(traitName)) {
            traitNames_.add(traitName);
        }
    }

	/**
	 * Returns the live list, so adding through it bypasses the duplicate check in addTraitName.
	 */
	public List<String> getTraitNames() {
		return traitNames_;
	}
}
