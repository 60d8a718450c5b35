/*
 * Accumulates lineage graph edges through addEdge and exposes them only as a read-only view that
 * still shows later additions.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.lineage.OMGraphEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class LineageResponse extends MetadataResponse {
    private final Collection<OMGraphEdge> edges_ = new ArrayList<>();
    public void addEdge(OMGraphEdge edge) {
        edges_.add(edge);
    }
    public Collection<OMGraphEdge> getEdges() {
        return Collections.unmodifiableCollection(edges_);
    }
}
