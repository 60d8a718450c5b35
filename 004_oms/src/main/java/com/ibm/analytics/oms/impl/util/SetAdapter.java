package com.ibm.analytics.oms.impl.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A read-only view of a set whose elements are mapped as they are read; the mapper must keep
 * distinct elements distinct.
 *
 * @param <S> the source element type
 * @param <T> the target element type
 */
public class SetAdapter<S, T> extends AbstractSet<T> {
	private final CollectionAdapter<S, T> view_;

	public SetAdapter(Set<? extends S> source, Mapper<? super S, ? extends T> mapper) {
		view_ = new CollectionAdapter<S, T>(source, mapper);
	}

	@Override
	public Iterator<T> iterator() {
		return view_.iterator();
	}

	@Override
	public int size() {
		return view_.size();
	}
}
