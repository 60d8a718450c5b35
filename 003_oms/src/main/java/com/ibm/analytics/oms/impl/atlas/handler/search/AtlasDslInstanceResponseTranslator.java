/*
 * Turns an Atlas DSL search result whose rows are whole entities into typed OM instances.
 * translate takes the registered type name from the first row, fetches that class type once
 * through the metadata client and caches it. It then builds every row as an instance of that type.
 * The id comes from the nested "id" under the $id$ field, attributes are injected from the row
 * minus the $id$ and $typeName$ keys, and traits come from the keys of the $traits$ map.
 * AtlasDslResponseTranslator creates this translator only after confirming that the first row
 * carries a type name, and the cached type also becomes the response metadata.
 */
package com.ibm.analytics.oms.impl.atlas.handler.search;

import com.ibm.analytics.oms.GetTypeRequest;
import com.ibm.analytics.oms.GetTypeResponse;
import com.ibm.analytics.oms.OmSearchResponse;
import com.ibm.analytics.oms.OmSearchResponseElement;
import com.ibm.analytics.oms.OmSearchResponseMetadata;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.PojoMetadataClient;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.types.search.AtlasDslSearchResult;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.instance.IOMInstance;
import com.ibm.analytics.oms.instance.OMInstance;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.model.OMClassType;
import com.ibm.analytics.oms.model.OMPackageId;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTraitId;
import com.ibm.analytics.oms.model.OMTypeId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Translates the search result of an DSL query that represent modeled types into a instance of
 * {@link OmSearchResponse}
 * 
 */
public class AtlasDslInstanceResponseTranslator {

    /**
     * Supplies both the type lookup and the proxy resolver used during attribute injection.
     */
    private PojoMetadataClient client_;
    private OMRepositoryId repoId_;
    private AtlasDslSearchResult searchResult_;
    /**
     * Filled by the first lookupType call and reused after that; it stays null until translate
     * runs.
     */
    private OMClassType searchResultType_;

    public AtlasDslInstanceResponseTranslator(PojoMetadataClient client, OMRepositoryId repoId,
            AtlasDslSearchResult searchResult) {
        this.client_ = client;
        this.repoId_ = repoId;
        this.searchResult_ = searchResult;
    }

    public OmSearchResponse translate() throws OMException {

        List<OmSearchResponseElement> searchResponseElements = new ArrayList<OmSearchResponseElement>();

        // Every row is given the type named by the first row; rows are not looked up one by one.
        String atlasTypeName = AtlasDslResponseTranslator.getRegistedTypeName(searchResult_);
        OMClassType type = lookupType(atlasTypeName);

        for (Map<String, Object> searchElement : searchResult_.getResults()) {
            // A modeled Java class for the type is preferred; when none is returned, a generic
            // OMInstance holds the values.
            IOMInstance o = Utils.createModeledInstance(type.getTypeId());
            if (o == null) {
                o = new OMInstance();
            }
            o.setType(type);
            OMInstanceId id = new OMInstanceId();
            // The id is null when a row has no $id$ map, which yields an instance id with only the
            // repository and type set.
            id.setId(getInstanceId(searchElement));
            id.setRepositoryId(this.repoId_);
            id.setTypeId(type.getTypeId());
            o.setInstanceId(id);
            // The id and type-name markers are removed so that injection sees only entity
            // attributes; the unmodified row is still used for traits.
            Map<String, Object> searchElementModified = stripUnwantedAttributes(searchElement);
            AtlasUtils.injectAttributeValuesFromGson(o, type, searchElementModified,
                    this.client_.getProxyResolver());
            populateTraits(o, searchElement);
            searchResponseElements.add(new OmSearchResponseElement(o));
        }
        OmSearchResponseMetadata metadata = new OmSearchResponseMetadata(this.searchResultType_);
        return new OmSearchResponse(searchResponseElements, metadata);
    }

    /**
     * Extracts the value of the {@link AtlasDslResponseTranslator#ID_FIELD} field from the search
     * response as instance id.
     * 
     * @param searchElement
     *            the search element from which the instance id is to be extracted
     * @return the instance id; <code>null</code> if not found.
     */
    private String getInstanceId(Map<String, Object> searchElement) {
        // The $id$ value is itself a map: for a row like {"$id$": {"id": "42", "$typeName$":
        // "p.T"}} this method returns "42".
        final String ID_FIELD = AtlasDslResponseTranslator.ID_FIELD;

        @SuppressWarnings("unchecked")
        Map<String, Object> idField = (Map<String, Object>) searchElement.get(ID_FIELD);
        if (idField == null) {
            return null;
        }
        final String ID = "id";
        return (String) idField.get(ID);
    }

    private Map<String, Object> stripUnwantedAttributes(Map<String, Object> searchElement) {
        // A new map is built, so the rows of the search result are left unchanged.
        Map<String, Object> searchElementModified = new HashMap<String, Object>();

        for (Map.Entry<String, Object> searchElementEntry : searchElement.entrySet()) {
            String key = searchElementEntry.getKey();
            boolean skipThisAttribute = (AtlasDslResponseTranslator.ID_FIELD.equals(key) || AtlasDslResponseTranslator.TYPE_NAME_FIELD
                    .equals(key));
            if (skipThisAttribute) {
                continue;
            }

            searchElementModified.put(key, searchElementEntry.getValue());
        }

        return searchElementModified;
    }

    /**
     * Looks for valid field {@link AtlasDslResponseTranslator#TRAITS_FIELD} in the search response,
     * representing one or more traits of the instance. Once found, the fully qualified trait names
     * are extracted and added to the passed instance.
     * 
     * @param instance
     *            the instance of interest
     * @param searchElement
     *            the search element from which the traits are to be extracted.
     */
    private void populateTraits(IOMInstance instance, Map<String, Object> searchElement) {
        final String TRAITS_FIELD = AtlasDslResponseTranslator.TRAITS_FIELD;

        // A missing, null or non-map trait field leaves the instance without traits.
        if (!searchElement.containsKey(TRAITS_FIELD)) {
            return;
        }

        Object traitMap = searchElement.get(TRAITS_FIELD);
        if (traitMap == null) {
            return;
        }

        if (!(traitMap instanceof Map<?, ?>)) {
            return;
        }

        // There could be multiple traits in here
        @SuppressWarnings("unchecked")
        Set<String> traits = ((Map<String, Object>) traitMap).keySet();
        // Only the map keys are used, each one a qualified trait name; the values are ignored.
        for (String qualifiedTraitName : traits) {
            OMTraitId trait = AtlasUtils.createTraitId(qualifiedTraitName);
            instance.addTrait(trait);
        }
    }

    private OMClassType lookupType(String atlasTypeName) throws OMException {
        // Once the type is cached, the argument is ignored, so one translator always resolves to
        // the first type it looked up.
        if (this.searchResultType_ != null) {
            return this.searchResultType_;
        }
        OMTypeId typeId = new OMTypeId();
        // AtlasUtils splits the Atlas type name into a package prefix and a short name; the
        // package id is built with a null first argument.
        typeId.setPackageId(new OMPackageId(null, AtlasUtils.extractPrefix(atlasTypeName)));
        typeId.setTypeName(AtlasUtils.extractName(atlasTypeName));

        GetTypeRequest req = new GetTypeRequest(this.repoId_, typeId);
        GetTypeResponse response = this.client_.getType(req);
        this.searchResultType_ = response.getTypeAsOMClassType();

        return this.searchResultType_;
    }

}
