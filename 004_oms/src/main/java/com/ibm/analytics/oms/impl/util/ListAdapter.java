package com.ibm.analytics.oms.impl.util;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of a list whose elements are mapped as they are read.
 *
 * @param <S> the source element type
 * @param <T> the target element type
 */
public class ListAdapter<S, T> extends AbstractList<T> {
	private final List<? extends S> source_;
	private final Mapper<? super S, ? extends T> mapper_;

	public ListAdapter(List<? extends S> source, Mapper<? super S, ? extends T> mapper) {
		source_ = source;
		mapper_ = mapper;
	}

	@Override
	public T get(int index) {
		return mapper_.map(source_.get(index));
	}

	@Override
	public int size() {
		return source_.size();
	}
}
