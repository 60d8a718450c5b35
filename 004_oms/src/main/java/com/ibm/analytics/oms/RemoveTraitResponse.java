/*
 * Immutable result of a trait removal, holding only the flag given to its constructor.
 */
package com.ibm.analytics.oms;

public class RemoveTraitResponse extends MetadataResponse {

    private final boolean traitRemoved_;

    public RemoveTraitResponse(boolean traitRemoved) {
        this.traitRemoved_ = traitRemoved;
    }

    public boolean isTraitRemoved() {
        return traitRemoved_;
    }
}
