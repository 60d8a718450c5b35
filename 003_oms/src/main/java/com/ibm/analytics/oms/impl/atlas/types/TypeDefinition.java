/*
 * Defines one type in the JSON shape Gson exchanges: a name fixed at construction, super type
 * names, a hierarchical meta type name, an always empty description and a list of attribute
 * definitions. The lists are returned live, so callers build a type by adding to them directly.
 */
package com.ibm.analytics.oms.impl.atlas.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TypeDefinition {
    @SerializedName("superTypes")
	private final List<String> superTypes_ = new ArrayList<>();

    @SerializedName("hierarchicalMetaTypeName")
	private String hierarchicalMetaTypeName_;

    @SerializedName("typeName")
	private final String typeName_;

    @SerializedName("typeDescription")
	private final String typeDescription_ = "";

    @SerializedName("attributeDefinitions")
	private final List<AttributeDefinition> attributeDefinitions_  = new ArrayList<>();

	public TypeDefinition(final String name) {
        typeName_ = name;
    }

    public List<AttributeDefinition> getAttributeDefinitions() {
        return attributeDefinitions_;
    }

    public List<String> getSuperTypes() {
        return superTypes_;
    }

    public String getTypeName() {
        return typeName_;
    }

    public String getHierarchicalMetaTypeName() {
        return hierarchicalMetaTypeName_;
    }

    public void setHierarchicalMetaTypeName(final String value) {
        hierarchicalMetaTypeName_ = value;
    }

    /**
     * Shows super types, name and attributes only; each attribute prints through its own toString.
     */
    @Override
    public String toString() { 
		return "TypeDefinition [superTypes="+superTypes_+", typeName="+typeName_+", attributeDefinitions="+attributeDefinitions_+"]";
	}
}
