/*
 * Identifies an entity by type name, id and version, in the form Gson serializes with a fixed
 * jsonClass marker; it can be built from a type name alone, from a type name and an id, or from a
 * map already parsed from JSON.
 */
package com.ibm.analytics.oms.impl.atlas.types;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Identities are given as separate _Id and _Reference constructs.
 * here the ID is simplified.
 */
public class AtlasEntityId {
    @SerializedName("jsonClass")
    private final String jsonClass_  = "org.apache.atlas.typesystem.json.InstanceSerialization$_Id";

    @SerializedName("id")
    private final String id_;

    /**
     * Stays 0 unless the map constructor sets it.
     */
    @SerializedName("version")
    private int version_;

    @SerializedName("typeName")
    private final String typeName_;

	/**
	 * Makes the id from the negated System.nanoTime() as decimal text; a reading of 5000 gives
	 * "-5000".
	 */
	public AtlasEntityId(final String typeName) {
		typeName_ = typeName;
		id_ = "" + -System.nanoTime();
	}

    public AtlasEntityId(final String typeName, final String id) {
        typeName_ = typeName;
        id_ = id;
    }

    public AtlasEntityId(final Map<String, Object> values) {
        this.id_ = (String)values.get("id");
        // Prefers "typeName" over "$typeName$" and leaves the type name null when neither key is
        // present.
        if (values.containsKey("typeName")) {
            typeName_ = (String)values.get("typeName");
        } else if (values.containsKey("$typeName$")) {
            typeName_ = (String)values.get("$typeName$");
        } else {
            typeName_ = null;
        }
        // Reads version through Number because Gson parses JSON numbers in untyped maps as Double,
        // e.g. 1.0 becomes 1; a missing version throws NullPointerException.
        this.version_ = ((Number)values.get("version")).intValue();
    }

    public String getId() {
        return id_;
    }

	public String getTypeName() { return typeName_; }
}
