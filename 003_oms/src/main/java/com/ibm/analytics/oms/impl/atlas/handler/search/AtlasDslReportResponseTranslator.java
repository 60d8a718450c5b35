package com.ibm.analytics.oms.impl.atlas.handler.search;

import com.ibm.analytics.oms.OmSearchResponse;
import com.ibm.analytics.oms.OmSearchResponseElement;
import com.ibm.analytics.oms.OmSearchResponseMetadata;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.TypeConverter;
import com.ibm.analytics.oms.impl.atlas.types.search.AtlasDslAttributeDefinition;
import com.ibm.analytics.oms.impl.atlas.types.search.AtlasDslSearchResult;
import com.ibm.analytics.oms.impl.atlas.types.search.AtlasDslTypeDefinition;
import com.ibm.analytics.oms.impl.util.SerializableMap;
import com.ibm.analytics.oms.model.OMAttribute;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMPackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Translates the search result of an DSL query that represent report results into a instance of
 * {@link OmSearchResponse}. A transient {@link OMClassType} is constructed containing those
 * attributes which are included in the report result.
 * <p>
 * Also, each report value is converted from an Atlas data type to an OM data type.
 * 
 */
public class AtlasDslReportResponseTranslator {

    private static final String CLASS_NAME = AtlasDslReportResponseTranslator.class.getName();
    private static final Logger logger_ = Logger.getLogger(CLASS_NAME);

    private AtlasDslSearchResult searchResult_;
    private OMClassType searchResultType_;

    public AtlasDslReportResponseTranslator(AtlasDslSearchResult searchResult) {
        this.searchResult_ = searchResult;
    }

    public OmSearchResponse translate() throws OMException {

        List<OmSearchResponseElement> searchResponseElements = new ArrayList<OmSearchResponseElement>();

        // The type must be built before the loop, because populateSelectedValues reads
        // searchResultType_.
        constructTransientSearchResponseType(searchResult_.getDataType());

        for (Map<String, Object> searchElement : searchResult_.getResults()) {
            SerializableMap values = new SerializableMap();
            populateSelectedValues(searchElement, values);

            // Each report row becomes a plain map of values rather than a typed instance.
            searchResponseElements.add(new OmSearchResponseElement(values));
        }
        OmSearchResponseMetadata metadata = new OmSearchResponseMetadata(this.searchResultType_);
        return new OmSearchResponse(searchResponseElements, metadata);
    }

    /**
     * Populates the values of the search response element into the instance of {@link SerializableMap}.
     * It loops over the user selected attribute names, obtained from the {@link #searchResultType_} 
     * and searchs within the search response element for these attributes. If the attribute 
     * does not exist within the search response element, it is ignored. If present, it is 
     * converted from ATLAS data type to OM data type and stored within the second argument.
     * 
     * @param searchElement   The search response element as a Map
     * @param values          The instance of {@link SerializableMap}, to which the attribute names and the 
     *                        attribute values are to be populated.
     * @throws OMException
     */
    private void populateSelectedValues(Map<String, Object> searchElement, SerializableMap values) throws OMException {
        
        // Only attributes declared in the result's data type are copied; any other keys in the
        // element are dropped.
        Collection<OMAttribute> attributes = this.searchResultType_.getAllAttributes();
        
        for (OMAttribute attr : attributes) {
            String attrName = attr.getName();
            if (!searchElement.containsKey(attrName)) {
                continue;
            }
            Object attrValue = searchElement.get(attrName);
            // Null values are skipped, so the output map never holds nulls.
            if (attrValue != null) {
                try {
                    attrValue = TypeConverter.atlasToJava(attr.getDataType(), attrValue);
                }
                // Values of unsupported data types are kept unconverted
                catch (Exception ex) {
                    logger_.fine("Tolerating the unknown data type. "+ ex.getMessage());
                }
                
                values.put(attrName, attrValue);
            }
        }
        
        
    }

    /**
     * Constructs a transient {@link OMClassType}, containing all the attributes, that are returned
     * from the report search result.
     * 
     * @param typeInfo
     *            the search result information
     * @return {@link OMClassType} object
     */
    private OMClassType constructTransientSearchResponseType(AtlasDslTypeDefinition typeInfo) {
        // Built once and reused, so a later typeInfo argument is ignored.
        if (this.searchResultType_ != null) {
            return this.searchResultType_;
        }

        String pkgName = "tempPkg";
        OMPackage tempPkg = new OMPackage("http://1.0/" + pkgName, "tempPkg");
        // The type name is "tempPkg_" followed by the Atlas type name. For example, "Table" gives
        // "tempPkg_Table".
        this.searchResultType_ = new OMClassType(tempPkg, "tempPkg_" + typeInfo.getTypeName());

        for (AtlasDslAttributeDefinition attrDef : typeInfo.getAttributeDefinitions()) {
            AtlasUtils.processAttributeDefinition(this.searchResultType_,
                    attrDef.toAttributeDefinition());
        }

        return this.searchResultType_;
    }
}
