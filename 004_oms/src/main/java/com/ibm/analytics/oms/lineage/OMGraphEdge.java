/*
 * Represents one lineage edge as a single end vertex reached from any number of start vertices,
 * each an OMInstanceId, set or added in any order.
 */
package com.ibm.analytics.oms.lineage;

import com.ibm.analytics.oms.instance.OMInstanceId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class OMGraphEdge {

	private OMInstanceId endVertex_;
	private final Collection<OMInstanceId> startVertices_ = new ArrayList<OMInstanceId>();

	public void setEndVertex(OMInstanceId endVertex) {
		endVertex_ = endVertex;
	}

	public OMInstanceId getEndVertex() {
		return endVertex_;
	}

	public void addStartVertex(OMInstanceId startVertex) {
		startVertices_.add(startVertex);
	}

	/**
	 * The view tracks the live list, so starts added later still appear.
	 */
	public Collection<OMInstanceId> getStartVertices() {
		return Collections.unmodifiableCollection(startVertices_);
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		if (endVertex_ != null) {
			str.append(endVertex_.toString()).append(": ");
		}
		// An end E with starts A and B prints as "E: [A, B, ]".
		str.append("[");
		for (OMInstanceId startVertex : startVertices_) {
			str.append(startVertex.toString()).append(", ");
		}
		str.append("]");
		return str.toString();
	}
}
