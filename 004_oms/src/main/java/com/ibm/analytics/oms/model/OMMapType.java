/*
 * Describes a map data type by its key type and value type under the fixed name "map"; equality
 * and hashing combine that name with both component types, so two maps match only when their key
 * and value types both match.
 */
package com.ibm.analytics.oms.model;

import com.ibm.analytics.oms.impl.util.Utils;

/**
 * The OM definition of a map type
 */
public final class OMMapType extends OMDataType {

	//The key and value types for the map
	private OMDataType keyType_;
	private OMDataType valueType_;

	public OMMapType(OMDataType keyType, OMDataType valueType) {
		super("map");

		keyType_ = keyType;
		valueType_ = valueType;
	}

	/**
	 * The name of map types cannot be changed
	 */
	@Override
	public void setName(String name) {
		throw new UnsupportedOperationException("The name of map types cannot be changed");
	}

	public void setKeyType(OMDataType keyType) {
		checkIfImmutable();
		keyType_ = keyType;
	}

	public void setValueType(OMDataType valueType) {
		checkIfImmutable();
		valueType_ = valueType;
	}

	public OMDataType getKeyType() {
		return keyType_;
	}

	public OMDataType getValueType() {
		return valueType_;
	}

	@Override
	public String toString() {
		return "map<" + keyType_.getName() + "," + valueType_.getName() + ">";
	}

	@Override
	public int hashCode() {
		// Starts from the OMDataType hash of the name, so maps that are equal here always share a
		// hash.
		int result = super.hashCode();
		result = 37 * result + keyType_.hashCode();
		result = 37 * result + valueType_.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object type) {
		// The superclass check compares names only, so an OMEnumType named "map" would pass it;
		// the instanceof test below rejects that case.
		if (!super.equals(type)) {
			return false;
		}

		if (!(type instanceof OMMapType)) {
			return false;
		}

		OMMapType otherDataType = (OMMapType)type;
		if (!Utils.areEqual(getKeyType(), otherDataType.getKeyType())) {
			return false;
		}

		if (!Utils.areEqual(getValueType(), otherDataType.getValueType())) {
			return false;
		}

		return true;
	}
}
