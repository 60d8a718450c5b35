package com.ibm.analytics.oms.model;

import com.ibm.analytics.oms.base.OMObject;
import com.ibm.analytics.oms.exception.OMValidationException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The OM definition of an OMF class.
 * <p>
 * A class has one super type and may have additional built-in super types,
 * see {@link #getAdditionalSuperTypes()}.
 */
public class OMClassType extends OMTopLevelType {

	/**
	 * Indicates if the class is defined as an abstract type and cannot
	 * be directly instantiated.
	 */
	private boolean isAbstract_;

	/**
	 * Map holding all of the type's local attributes.
	 */
	private final Map<String, OMAttribute> attributes_ = new HashMap<String, OMAttribute>();

	/**
	 * The type's local references
	 */
	private final Map<String, OMReference> references_ = new HashMap<String, OMReference>();

	/**
	 * The type's super type.
	 */
	private OMClassType superType_ = null;

	/**
	 * Additional super types
	 */
	private final Collection<OMBuiltInType> builtInSuperTypes_ = new HashSet<OMBuiltInType>();

	/**
	 * Indicates if this type is a built-in class that cannot be changed
	 */
	protected boolean builtIn_ = false;

	/**
	 * Creates a class type in the given package.
	 */
	public OMClassType(OMPackage pkg, String name) {
		super(pkg, name);
	}

	/**
	 * For types built without a package, such as the built-ins.
	 */
	protected OMClassType(String name) {
		super(name);
	}

	public boolean isAbstract() {
		return isAbstract_;
	}

	public void setAbstract(boolean isAbstract) {
		checkIfImmutable();
		isAbstract_ = isAbstract;
	}

	/**
	 * Gets this type's super type, or the OMObject type if none was set.
	 */
	public OMClassType getSuperType() {
		// Never returns null here; every user type without an explicit super type is rooted at
		// OMObject.
		if (superType_ == null) {
			return OMObject.getInstance();
		}
		return superType_;
	}

	/**
	 * Sets this type's super type.  Types can only have one super type.
	 */
	public void setSuperType(OMClassType superType) {
		checkIfImmutable();
		superType_ = superType;
	}

	/**
	 * Adds an additional super type.  Additional super types are often used to
	 * enhance a class with built-in functionality.
	 *
	 * All attributes in the additional super type must be unique in the context of
	 * the type being defined
	 * 
	 * @throws OMValidationException if this class and the additional super type have
	 *         conflicting attributes.
	 */
	public void addAdditionalSuperType(OMBuiltInType superClass) throws OMValidationException {
		// The class must still be mutable before any conflict check runs.
		checkIfImmutable();

		if (superClass == null) {
			throw new IllegalArgumentException("The additional supertype cannot be null");
		}

		//Verify that there are no conflicting attribute names in the current
		//class and the parent's class.
		Set<String> existingAttributes = new HashSet<String>();
		// All inherited attributes are included, so a clash with any ancestor is rejected, not
		// only with local ones.
		for (OMAttribute attr : getAllAttributes()) {
			existingAttributes.add(attr.getName());
		}

		for (OMAttribute attr : superClass.getAllAttributes()) {
			if (existingAttributes.contains(attr.getName())) {
				throw new OMValidationException("Naming conflict detected for attribute '" + attr.getName() + "'.  This attribute is"
						+ " present in both the current class ('" + getName() + "') and its parent class '" + superClass.getName() + "'");
			}
		}

		// Held in a set, so adding the same built-in type twice keeps one copy.
		builtInSuperTypes_.add(superClass);
	}

	/**
	 * Gets the collection of additional super types for this OM object.
	 */
	public Collection<OMBuiltInType> getAdditionalSuperTypes() {
		return Collections.unmodifiableCollection(builtInSuperTypes_);
	}

	/**
	 * Gets a collection of this object's direct super types, including
	 * its super type and any additional super types.
	 */
	public Collection<OMClassType> getDirectSuperTypes() {
		OMClassType superType = getSuperType();
		// Operator precedence makes the capacity 1 whenever a super type exists; this is only a
		// sizing hint and does not affect the result.
		Collection<OMClassType> result = new HashSet<OMClassType>(superType != null ? 1 : 0 + builtInSuperTypes_.size());
		// Only a subclass override, such as OMBuiltInType, can make this null.
		if (superType != null) {
			result.add(superType);
		}

		//Add the optional super types
		result.addAll(builtInSuperTypes_);

		return Collections.unmodifiableCollection(result);
	}

	/**
	 * Adds the specified attribute to the list of attributes in this object type.  Called
	 * when a new OMAttribute instance is instantiated.
	 */
	void addAttribute(OMAttribute attribute) {
		checkIfImmutable();
		// A later attribute with the same name replaces the earlier one.
		attributes_.put(attribute.getName(), attribute);
	}

	/**
	 * Gets the attribute with the specified name.  This method looks for attributes with the specified name
	 * in this type and in its direct super types.
	 */
	public OMAttribute getAttribute(String name) {
		// Local attributes shadow inherited ones with the same name.
		OMAttribute result = attributes_.get(name);
		if (result != null) {
			return result;
		}

		// The search runs depth first through the super types in HashSet order, so if two branches
		// share a name, which one wins is not defined.
		for (OMClassType superType : getDirectSuperTypes()) {
			OMAttribute superAttr = superType.getAttribute(name);
			if (superAttr != null) {
				return superAttr;
			}
		}

		return null;
	}

	/**
	 * Gets the collection of this object's local attributes.  This collection excludes
	 * attributes inherited from its super types.
	 */
	public Collection<OMAttribute> getAttributes() {
		return Collections.unmodifiableCollection(attributes_.values());
	}

	/**
	 * Gets the collection of all of the attributes in this type and its supertypes.
	 */
	public Collection<OMAttribute> getAllAttributes() {
		// Kept in a set, so an attribute reached through two paths appears once; local ones with
		// the same name as inherited ones are kept as well, because equality includes the
		// containing type.
		Collection<OMAttribute> result = new HashSet<OMAttribute>();
		addAllAttributes(result);
		return Collections.unmodifiableCollection(result);
	}

	private void addAllAttributes(Collection<OMAttribute> result) {
		result.addAll(getAttributes());
		// There is no cycle guard; a super type chain that loops would recurse until the stack
		// overflows.
		for (OMClassType superType : getDirectSuperTypes()) {
			superType.addAllAttributes(result);
		}
	}

	/**
	 * Adds a reference to the list of references in this object type.
	 */
	void addReference(OMReference ref) {
		checkIfImmutable();
		// A later reference with the same name replaces the earlier one.
		references_.put(ref.getName(), ref);
	}

	/**
	 * Gets the collection of this object's references.
	 */
	public Collection<OMReference> getReferences() {
		return Collections.unmodifiableCollection(references_.values());
	}

	/**
	 * Gets the collection of all references defined on this type and its supertypes.
	 */
	public Collection<OMReference> getAllReferences() {
		Collection<OMReference> result = new HashSet<OMReference>();
		addAllReferences(result);
		return Collections.unmodifiableCollection(result);
	}

	private void addAllReferences(Collection<OMReference> result) {
		result.addAll(getReferences());
		for (OMClassType superType : getDirectSuperTypes()) {
			superType.addAllReferences(result);
		}
	}

	/**
	 * Gets the reference with the specified name.  This method looks for references with the specified name
	 * in this type and in its direct super types.
	 */
	public OMReference getReference(String name) {
		// Local references shadow inherited ones, resolved as in getAttribute.
		OMReference result = references_.get(name);
		if (result != null) {
			return result;
		}

		for (OMClassType superType : getDirectSuperTypes()) {
			OMReference superTypeRef = superType.getReference(name);
			if (superTypeRef != null) {
				return superTypeRef;
			}
		}

		return null;
	}

	@Override
	public String toString() {
		return "{name=" + getName()
			+ ", isAbstract=" + isAbstract_
			+ (attributes_ != null ? (", attributes=" + attributes_) : "")
			+ (references_ != null ? (", references=" + references_) : "")
			+ (getSuperType() != null ? (", superType=" + getSuperType()) : "")
			+ "}";
	}

	/**
	 * Adds this type as a class to the specified package.
	 * 
	 * @see OMTopLevelType#addToPackage(OMPackage)
	 */
	@Override
	protected void addToPackage(OMPackage pkg) {
		pkg.addType(this);
	}

	public boolean isBuiltIn() {
		return builtIn_;
	}

	@Override
	public void setImmutable() {
		super.setImmutable();

		// Freezes local attributes only; references and inherited attributes are left as they are.
		for (OMAttribute attr : getAttributes()) {
			attr.setImmutable();
		}
	}
}
