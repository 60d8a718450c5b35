/*
 * Wraps the type definition that a search response can carry as its optional metadata.
 */
package com.ibm.analytics.oms;

import com.ibm.analytics.oms.model.OMClassType;

public class SearchResponseMetadata {
    private OMClassType                         typeDefinition_;

    public SearchResponseMetadata(OMClassType typeDefinition) {
        typeDefinition_ = typeDefinition;
    }

    public OMClassType getTypeDefinition() {
        return typeDefinition_;
    }
}
