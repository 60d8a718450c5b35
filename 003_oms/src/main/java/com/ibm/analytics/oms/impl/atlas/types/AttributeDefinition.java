/*
 * Describes one attribute of a type in the JSON shape Gson exchanges: name, data type name,
 * multiplicity, flags for composite, unique and indexable, and an optional reverse attribute name.
 * The field defaults give an optional, non-composite, non-unique, non-indexable attribute with no
 * reverse name, so callers set only what differs.
 */
package com.ibm.analytics.oms.impl.atlas.types;

import com.google.gson.annotations.SerializedName;

public class AttributeDefinition {
    @SerializedName("name")
	private String name_;

    @SerializedName("dataTypeName")
	private String dataTypeName_;

    /**
     * The SerializedName tags make Gson write and read these as lowercase words such as "required"
     * rather than as the constant names.
     */
    public static enum Multiplicity {
        @SerializedName("optional")
        OPTIONAL,
        @SerializedName("required")
        REQUIRED,
        @SerializedName("collection")
        COLLECTION
    }
    @SerializedName("multiplicity")
	private Multiplicity multiplicity_ = Multiplicity.OPTIONAL;

    @SerializedName("isComposite")
	private boolean isComposite_ = false;

    @SerializedName("reverseAttributeName")
	private String reverseAttributeName_ = null;

    @SerializedName("isUnique")
	private boolean isUnique_ = false;

    @SerializedName("isIndexable")
	private boolean isIndexable_ = false;

    public String getName() {
        return name_;
    }
    public void setName(final String name) {
        this.name_ = name;
    }
    public String getDataTypeName() {
        return dataTypeName_;
    }
    public void setDataTypeName(final String dataTypeName) {
        this.dataTypeName_ = dataTypeName;
    }
    public Multiplicity getMultiplicity() {
        return multiplicity_;
    }
    public void setMultiplicity(final Multiplicity multiplicity) {
        this.multiplicity_ = multiplicity;
    }
    public boolean isUnique() {
        return isUnique_;
    }
    public void setUnique(final boolean isUnique) {
        this.isUnique_ = isUnique;
    }
    public void setReverseAttributeName(final String reverseAttributeName) {
        this.reverseAttributeName_ = reverseAttributeName;
    }
    public String getReverseAttributeName() {
        return reverseAttributeName_;
    }
    public void setComposite(final boolean isComposite) {
        this.isComposite_ = isComposite;
    }
    public boolean isComposite() {
        return isComposite_;
    }
    public void setIndexable(final boolean isIndexable) {
        this.isIndexable_ = isIndexable;
    }
    public boolean isIndexable() {
        return isIndexable_;
    }

	@Override
	public String toString() {
		// Leaves out dataTypeName, multiplicity and reverseAttributeName when null; with name
		// "owner", type "string" and the defaults it gives "AttributeDefinition [name=owner,
		// dataTypeName=string, multiplicity=OPTIONAL, isComposite=false, isUnique=false,
		// isIndexable=false]", the enum showing its constant name.
		return "AttributeDefinition [name=" + name_ + 
			(dataTypeName_!=null ? ", dataTypeName=" + dataTypeName_ : "") + 
			(multiplicity_!=null ? ", multiplicity=" + multiplicity_ : "") + 
			", isComposite=" + isComposite_ +
			(reverseAttributeName_!=null ? ", reverseAttributeName=" + reverseAttributeName_ : "") +
			", isUnique=" + isUnique_ + 
			", isIndexable=" + isIndexable_ + "]";
	}
}
