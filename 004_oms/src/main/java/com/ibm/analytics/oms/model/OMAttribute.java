package com.ibm.analytics.oms.model;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.model.impl.ResolvableOMClass;

/**
 * An OMF attribute definition
 */
public class OMAttribute extends OMElement {

	//Each of these values is documented in more detail by 
	//the field's getter and setter methods
	private OMDataType dataType_;
	private boolean isUnique_ = false;
	private boolean isRequired_ = false;
	private boolean isIndexable_ = false;

	//The type that this attribute is defined on
	private final ResolvableOMClass containingType_;

	//Used to indicate if this is a system attribute
	private boolean isSystemAttribute_ = false;

	/**
	 * Constructs a new instance with the specified owning type and attribute name.
	 * This attribute will be added to the owning type's list of attributes using
	 * {@link OMClassType#addAttribute(OMAttribute)}.
	 *
	 * @param name The validated name of this attribute
	 */
	public OMAttribute(OMClassType ownerType, String name) {
		// The name must be non-null, since OMElement.setName rejects null.
		super(name);

		// Wraps the owner so that its ID stays available even before the type is registered, see
		// getContainingType.
		containingType_ = new ResolvableOMClass(ownerType);
		// Registration happens here, so the owner must still be mutable; for an immutable owner
		// the constructor throws once the wrapper is made.
		ownerType.addAttribute(this);
	}

	public OMAttribute(OMClassType ownerType, String name, OMDataType dataType, boolean isSystemAttribute) {
		// The attribute is registered with the owner before its data type is set.
		this(ownerType, name);

		setDataType(dataType);

		// Set directly and not through a setter, so it is fixed after construction.
		isSystemAttribute_ = isSystemAttribute;
	}

	/**
	 * Gets this attribute's data type
	 *
	 * @return this attribute's data type
	 */
	public OMDataType getDataType() {
		return dataType_;
	}

	/**
	 * Sets this attribute's data type.
	 * @param dataType The validated data type
	 */
	public void setDataType(OMDataType dataType) {
		checkIfImmutable();
		dataType_ = dataType;
	}

	/**
	 * Returns true if this attribute can only have unique values in
	 * the scope of the class definition.
	 */
	public boolean isUnique() {
		return isUnique_;
	}

	public void setUnique(boolean isUnique) {
		checkIfImmutable();
		isUnique_ = isUnique;
	}

	/**
	 * Returns true if this attribute must be specified when an entity is created.
	 */
	public boolean isRequired() {
		return isRequired_;
	}

	public void setRequired(boolean isRequired) {
		checkIfImmutable();
		isRequired_ = isRequired;
	}

	/**
	 * Returns true if the attribute is indexable.
	 */
	public boolean isIndexable() {
		return isIndexable_;
	}

	public void setIndexable(boolean isIndexable) {
		checkIfImmutable();
		isIndexable_ = isIndexable;
	}

	/**
	 * Returns true if this is a system attribute
	 */
	public boolean isSystemAttribute() {
		return isSystemAttribute_;
	}

	/**
	 * Gets the ID of the containing type
	 */
	public OMTypeId getContainingTypeId() {
		return containingType_.getId();
	}

	/**
	 * Gets the containing type.  This method may throw an OMException if the
	 * containing type is not yet registered.
	 *
	 * @throws OMException
	 */
	public OMClassType getContainingType() throws OMException {
		return containingType_.getValue();
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Combines the element hash (class and name) with the owner wrapper's hash, so attributes
		// of the same name on different types usually hash apart.
		result = 37*result + containingType_.hashCode();
		return result;
	}

	/**
	 * Gets the qualified name of this attribute, built from the containing
	 * type's qualified name and the attribute name: "[type qualified name].[attribute name]"
	 */
	public String getQualifiedName() {
		// For example, type "a.Table" and attribute "name" give "a.Table.name".
		return getContainingTypeId().getQualifiedName() + "." + getName();
	}

	/**
	 * Tests if this attribute is equal to another based on their name and containing type.
	 */
	@Override
	public boolean equals(Object other) {
		// Also rejects null before the superclass check.
		if (!(other instanceof OMAttribute)) {
			return false;
		}

		if (!super.equals(other)) {
			return false;
		}

		//Confirm that the containing type IDs are equal
		if (!Utils.areEqual(getContainingTypeId(), ((OMAttribute)other).getContainingTypeId())) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Data type, uniqueness and similar flags are shown here but take no part in equals or
		// hashCode.
		return "{name=" + getName()
			+ (dataType_ != null ? (", dataType=" + dataType_) : "")
			+ ", isUnique=" + isUnique_
			+ ", isRequired=" + isRequired_
			+ ", isIndexable=" + isIndexable_
			+ "}";
	}
}
