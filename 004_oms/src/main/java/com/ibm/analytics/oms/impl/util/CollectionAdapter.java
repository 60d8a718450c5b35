package com.ibm.analytics.oms.impl.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A read-only view of a collection whose elements are mapped as they are read.
 *
 * @param <S> the source element type
 * @param <T> the target element type
 */
public class CollectionAdapter<S, T> extends AbstractCollection<T> {
	private final Collection<? extends S> source_;
	private final Mapper<? super S, ? extends T> mapper_;

	public CollectionAdapter(Collection<? extends S> source, Mapper<? super S, ? extends T> mapper) {
		source_ = source;
		mapper_ = mapper;
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<? extends S> it = source_.iterator();
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				return mapper_.map(it.next());
			}
		};
	}

	@Override
	public int size() {
		return source_.size();
	}
}
