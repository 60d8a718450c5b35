/*
 * Immutable metadata attached to search results, carrying the class type definition the
 * constructor received.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.model.OMClassType;

public class OmSearchResponseMetadata {

    public OmSearchResponseMetadata(OMClassType typeDefinition) {
        typeDefinition_ = typeDefinition;
    }

    private OMClassType typeDefinition_;

    public OMClassType getTypeDefinition() {
        return typeDefinition_;
    }
}
