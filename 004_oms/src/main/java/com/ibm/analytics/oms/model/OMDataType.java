package com.ibm.analytics.oms.model;

import com.ibm.analytics.oms.impl.util.Utils;

/**
 * The base class for primitive, enum, and collection types.
 */
public abstract class OMDataType extends OMPolymorphicType {

	//The name of this type
	private String name_;

	//Cleared for types that cannot be changed
	private boolean mutable_ = true;

	public OMDataType(String name) {
		name_ = name;
	}

	/**
	 * This cannot be undone; every guarded setter throws afterwards.
	 */
	public void setImmutable() {
		mutable_ = false;
	}

	protected void checkIfImmutable() {
		if (!mutable_) {
			throw new UnsupportedOperationException("This object cannot be changed.");
		}
	}

	/**
	 * Gets the name of this data type
	 */
	public String getName() {
		return name_;
	}

	/**
	 * Sets the name of this data type
	 */
	public void setName(String name) {
		checkIfImmutable();

		if (name == null) {
			throw new IllegalArgumentException("The type name is required");
		}

		name_ = name;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException if the name is null, which setName prevents but the
		// constructor allows.
		return name_.hashCode();
	}

	@Override
	public boolean equals(Object type) {
		// Equality depends only on the name, so subclasses add their own component checks.
		if (!(type instanceof OMDataType)) {
			return false;
		}

		OMDataType otherDataType = (OMDataType)type;
		return Utils.areEqual(getName(), otherDataType.getName());
	}
}
