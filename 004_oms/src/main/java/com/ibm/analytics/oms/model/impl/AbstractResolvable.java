/*
 * Holds an identifier for a model element and turns it into the element on first request.
 * Resolution goes through a class lookup, which must be set first unless a resolved value was
 * given at construction. The lookup and resolved value are transient, so only the id survives
 * serialization. Equality and hashing use just the id and the concrete class.
 */
package com.ibm.analytics.oms.model.impl;

import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.IOMClassLookup;

public abstract class AbstractResolvable<ID_TYPE, TYPE> {

	protected transient IOMClassLookup lookup_;
	private ID_TYPE id_;
	private transient TYPE resolved_;

	public AbstractResolvable() {

	}

	public AbstractResolvable(ID_TYPE id, TYPE resolved) {
		this.id_ = id;
		this.resolved_ = resolved;
	}

	public AbstractResolvable(ID_TYPE id) {
		this.id_ = id;
	}

	protected abstract TYPE resolve(ID_TYPE name) throws OMException;

	public void setClassLookup(IOMClassLookup lookup) {
		lookup_ = lookup;
	}

	public TYPE getValue() throws OMException {
		// A null id returns null here without needing any lookup.
		if (id_ == null)
			return null;

		// resolve lazily and cache the result
		if (resolved_ == null) {
			if (lookup_ == null)
				throw new OMException("Cannot resolve value: ClassLookup has not been set.");
			resolved_ = resolve(id_);
		}

		return resolved_;
	}

	public ID_TYPE getId() {
		return id_;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 17 * result + this.getClass().hashCode();
		result = 17 * result + getId().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object o) {

		if (o == null)
			return false;
		if (o.getClass() != this.getClass())
			return false;

		AbstractResolvable<?, ?> resolvable = (AbstractResolvable<?, ?>) o;
		return resolvable.getId().equals(this.getId());
	}

}
