/*
 * Mirrors a type-definition document with four JSON arrays; only the class and trait lists are
 * typed as TypeDefinition and exposed, and both getters return the live lists.
 */
package com.ibm.analytics.oms.impl.atlas.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AtlasTypeList {
	@SerializedName("enumTypes")
	private final List<UndefinedType> enumTypes_  = new ArrayList<>();
	@SerializedName("structTypes")
	private final List<UndefinedType> structTypes_  = new ArrayList<>();
	@SerializedName("traitTypes")
	private final List<TypeDefinition> traitTypes_  = new ArrayList<>();
	@SerializedName("classTypes")
	private final List<TypeDefinition> types_  = new ArrayList<>();

	public List<TypeDefinition> getTypes() { return types_; }

	public List<TypeDefinition> getTraitTypes() { return traitTypes_; }

	/**
	 * Has no fields, so Gson reads each enum or struct element into an empty object, keeping those
	 * arrays parseable without modelling their contents.
	 */
	private static class UndefinedType {
	}
}
