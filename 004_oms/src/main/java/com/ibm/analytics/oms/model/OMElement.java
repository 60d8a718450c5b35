package com.ibm.analytics.oms.model;

import com.ibm.analytics.oms.impl.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all OM model elements.    End developers typically
 * interact with classes that extend this one instead of using this
 * base class directly.
 */
public abstract class OMElement extends OMPolymorphicType {

	private final Map<String, OMAnnotation> annotations_ = new HashMap<String, OMAnnotation>();

	/**
	 * The name of this element
	 */
	private String name_;

	/**
	 * Cleared for elements that cannot be changed
	 */
	private boolean mutable_ = true;

	/**
	 * Creates a new instance without a name.
	 */
	public OMElement() {
	}

	/**
	 * Creates a new instance with the specified name.
	 */
	public OMElement(String name) {
		// Goes through setName, so a null name throws here as well.
		setName(name);
	}

	public void setImmutable() {
		mutable_ = false;
	}

	protected void checkIfImmutable() {
		if (!mutable_) {
			throw new UnsupportedOperationException("This object cannot be changed.");
		}
	}

	/**
	 * Adds an annotation to this element.  If there is already an annotation
	 * with the same key, this method replaces it.
	 */
	public void addAnnotation(OMAnnotation annotation) {
		checkIfImmutable();
		// Throws NullPointerException if the annotation is null.
		annotations_.put(annotation.getKey(), annotation);
	}

	/**
	 * Convenience method to add an annotation without creating a new OMAnnotation
	 * object.
	 *
	 * @see #addAnnotation(OMAnnotation)
	 */
	public void addAnnotation(String key, String value) {
		// The check comes before the annotation object is built, so an immutable element fails
		// fast.
		checkIfImmutable();
		addAnnotation(new OMAnnotation(key, value));
	}

	/**
	 * Returns the value of an annotation as a string.
	 */
	public String getAnnotation(String key) {
		OMAnnotation annotation = getAnnotationDetails(key);
		if (annotation == null) {
			return null;
		}

		return annotation.getValue();
	}

	/**
	 * Returns the details for an annotation.
	 */
	public OMAnnotation getAnnotationDetails(String key) {
		return annotations_.get(key);
	}

	/**
	 * Gets the name of this element
	 */
	public String getName() {
		return name_;
	}

	public void setName(String name) {
		checkIfImmutable();

		if (name == null) {
			throw new IllegalArgumentException("The name cannot be null.");
		}

		name_ = name;
	}

	/**
	 * Overrides the hash code to be based on the element's
	 * name and the class of the object.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 37*result + getClass().hashCode();
		// Throws NullPointerException on an element built with the no-argument constructor whose
		// name was never set.
		result = 37*result + name_.hashCode();
		return result;
	}

	/**
	 * Compares two elements and returns true if they are equal.  By default, the comparison
	 * only checks the elements' classes and names, but subclasses can also override this method and change
	 * the behavior if necessary.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}

		// Requires the exact same runtime class, so a subclass instance never equals its base
		// class instance.
		if (getClass() != other.getClass()) {
			return false;
		}

		OMElement otherElement = (OMElement)other;
		return Utils.areEqual(getName(), otherElement.getName());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + getName();
	}
}
