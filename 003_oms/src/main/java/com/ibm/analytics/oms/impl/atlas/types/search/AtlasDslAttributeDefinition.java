/*
 * Gson-mapped attribute description taken from a search response, which toAttributeDefinition
 * turns into the program's AttributeDefinition. Deserialization or the setters fill the fields,
 * and the converter and toString read them. No method here checks their values.
 */
package com.ibm.analytics.oms.impl.atlas.types.search;

import com.google.gson.annotations.SerializedName;
import com.ibm.analytics.oms.impl.atlas.types.AttributeDefinition;

public class AtlasDslAttributeDefinition {
	@SerializedName("name")
	private String name_;

	@SerializedName("dataTypeName")
	private String dataTypeName_;

	/**
	 * Bound record as the JSON carries it. Only lower_ feeds the conversion; upper_ and isUnique_
	 * are read only by toString.
	 */
	public static class Multiplicity {

		@SerializedName("lower")
		int lower_;

		@SerializedName("upper")
		int upper_;

		@SerializedName("isUnique")
		boolean isUnique_ = false;

		@Override
		public String toString() {
			return "{lower=" + lower_ + ", upper=" + upper_ + ", isUnique=" + isUnique_
					+ "}";
		}
	}

	@SerializedName("multiplicity")
	private Multiplicity multiplicity_;

	@SerializedName("isComposite")
	private boolean isComposite_ = false;

	@SerializedName("reverseAttributeName")
	private String reverseAttributeName_ = null;

	@SerializedName("isUnique")
	private boolean isUnique_ = false;

	/**
	 * Nothing in this class changes it. toString prints it, but the converter sets indexable to
	 * true on its own instead of reading this field.
	 */
	@SerializedName("isIndexable")
	private final boolean isIndexable_ = true;

	public String getName() {
		return name_;
	}

	public void setName(String name) {
		this.name_ = name;
	}

	public String getDataTypeName() {
		return dataTypeName_;
	}

	public void setDataTypeName(String dataTypeName) {
		this.dataTypeName_ = dataTypeName;
	}

	public Multiplicity getMultiplicity() {
		return multiplicity_;
	}

	public void setMultiplicity(Multiplicity multiplicity) {
		this.multiplicity_ = multiplicity;
	}

	public boolean isUnique() {
		return isUnique_;
	}

	public void setUnique(boolean isUnique) {
		this.isUnique_ = isUnique;
	}

	public void setReverseAttributeName(String reverseAttributeName) {
		this.reverseAttributeName_ = reverseAttributeName;
	}

	public String getReverseAttributeName() {
		return reverseAttributeName_;
	}

	public void setComposite(boolean isComposite) {
		this.isComposite_ = isComposite;
	}

	public boolean isComposite() {
		return isComposite_;
	}

	public AttributeDefinition toAttributeDefinition() {
		AttributeDefinition attrDef = new AttributeDefinition();

		attrDef.setName(name_);
		attrDef.setDataTypeName(dataTypeName_);

		// When multiplicity is missing, the target keeps whatever multiplicity AttributeDefinition
		// starts with. A lower bound of 0 maps to OPTIONAL. Any other value, such as lower=1 with
		// upper=5, maps to REQUIRED, and the upper bound is dropped.
		if (multiplicity_ != null) {
			attrDef.setMultiplicity(multiplicity_.lower_ == 0 ? AttributeDefinition.Multiplicity.OPTIONAL
					: AttributeDefinition.Multiplicity.REQUIRED);
		}
		attrDef.setComposite(isComposite_);

		attrDef.setReverseAttributeName(reverseAttributeName_);
		attrDef.setUnique(isUnique_);
		attrDef.setIndexable(true);

		return attrDef;
	}

	@Override
	public String toString() {
		// A null dataTypeName, multiplicity or reverseAttributeName is left out. So name "id" with
		// those three null prints "AttributeDefinition [name=id, isComposite=false,
		// isUnique=false, isIndexable=true]".
		return "AttributeDefinition [name=" + name_
				+ (dataTypeName_ != null ? ", dataTypeName=" + dataTypeName_ : "")
				+ (multiplicity_ != null ? ", multiplicity=" + multiplicity_ : "")
				+ ", isComposite=" + isComposite_
				+ (reverseAttributeName_ != null ? ", reverseAttributeName="
						+ reverseAttributeName_ : "")
				+ ", isUnique=" + isUnique_ + ", isIndexable=" + isIndexable_ + "]";
	}
}
