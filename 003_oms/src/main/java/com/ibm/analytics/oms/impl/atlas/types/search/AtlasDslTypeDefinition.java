/*
 * Gson-mapped type definition found in a search result: a type name, supertype names, a meta-type
 * name and attribute definitions. The name is fixed at construction. The two getters return the
 * lists themselves, so callers fill or change them in place.
 */
package com.ibm.analytics.oms.impl.atlas.types.search;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AtlasDslTypeDefinition {
	@SerializedName("superTypes")
	private final List<String> superTypes_ = new ArrayList<String>();

	@SerializedName("hierarchicalMetaTypeName")
	private String hierarchicalMetaTypeName_;

	public String getHierarchicalMetaTypeName() {
		return hierarchicalMetaTypeName_;
	}

	public void setHierarchicalMetaTypeName(String value) {
		hierarchicalMetaTypeName_ = value;
	}

	/**
	 * Final and set only by the constructor; there is no setter.
	 */
	@SerializedName("typeName")
	private final String typeName_;

	@SerializedName("attributeDefinitions")
	private final List<AtlasDslAttributeDefinition> attributeDefinitions_ = new ArrayList<AtlasDslAttributeDefinition>();

	public AtlasDslTypeDefinition(String name) {

		this.typeName_ = name;
	}

	public List<AtlasDslAttributeDefinition> getAttributeDefinitions() {

		return attributeDefinitions_;
	}

	public List<String> getSuperTypes() {

		return superTypes_;
	}

	public String getTypeName() {

		return typeName_;
	}

	@Override
	public String toString() {
		// hierarchicalMetaTypeName_ is left out of this text.
		return "TypeDefinition [superTypes=" + superTypes_ + ", typeName="
				+ typeName_ + ", attributeDefinitions=" + attributeDefinitions_
				+ "]";
	}

}
