/*
 * Holds one Atlas primitive type name together with its OMPrimitiveType, unchanged after
 * construction; AtlasTypeMapping keeps one per table entry and reads both sides.
 */
package com.ibm.analytics.oms.impl.atlas;

import com.ibm.analytics.oms.model.OMPrimitiveType;

class AtlasTypeMappingElement {
    private String atlasTypeName_;
    private OMPrimitiveType omDataType_;

    public AtlasTypeMappingElement(String atlasTypeName, OMPrimitiveType omDataType) {
        atlasTypeName_ = atlasTypeName;
        omDataType_ = omDataType;
    }

    public String getAtlasTypeName() {
        return atlasTypeName_;
    }

    public OMPrimitiveType getOmDataType() {
        return omDataType_;
    }
}
