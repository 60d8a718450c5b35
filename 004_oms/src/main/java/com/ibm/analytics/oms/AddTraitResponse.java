/*
 * Immutable result of a trait addition, carrying only the flag given to its constructor.
 */
package com.ibm.analytics.oms;

public class AddTraitResponse extends MetadataResponse {

    private final boolean traitAdded_;

    public AddTraitResponse(boolean traitAdded) {
        this.traitAdded_ = traitAdded;
    }

    public boolean isTraitAdded() {
        return traitAdded_;
    }
}
