package com.ibm.analytics.oms.model;

import com.ibm.analytics.oms.impl.util.Utils;

/**
 * The OM definition of an array type
 */
public final class OMArrayType extends OMDataType {

	//The type of the values stored in the array
	private OMDataType elementType_;

	/**
	 * Constructs an instance using the specified element type.  Use
	 * the {@link #setElementType(OMDataType)} method to change
	 * the array's element type
	 *
	 * @param elementType the type of the values stored in the array
	 */
	public OMArrayType(OMDataType elementType) {
		// The name is fixed to "array" for every array type, so equality and hashing rely on the
		// element type as well.
		super("array");
		elementType_ = elementType;
	}

	public void setElementType(OMDataType elementType) {
		checkIfImmutable();
		elementType_ = elementType;
	}

	public OMDataType getElementType() {
		return elementType_;
	}

	@Override
	public void setName(String name) {
		// Overridden so the fixed name stays "array", even while the type is mutable.
		throw new UnsupportedOperationException("The name of array types cannot be changed");
	}

	@Override
	public String toString() {
		// Throws NullPointerException if the element type is null.
		return "array<" + elementType_.getName() + ">";
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Throws NullPointerException on a null element type, although equals accepts it.
		result = 37 * result + elementType_.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object type) {
		if (!super.equals(type)) {
			return false;
		}

		// Needed because the superclass check only compares names.
		if (!(type instanceof OMArrayType)) {
			return false;
		}

		OMArrayType otherDataType = (OMArrayType)type;
		return Utils.areEqual(getElementType(), otherDataType.getElementType());
	}
}
