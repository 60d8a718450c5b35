/*
 * Turns an Atlas Gremlin search result of whole vertices into typed OM instances. translate gets
 * the registered type name from AtlasGremlinResponseTranslator, fetches that class type once and
 * caches it. It then builds each row as an instance of that type. The id comes from "__guid",
 * attributes come from the remaining keys after the listed system properties are dropped and the
 * names are unqualified, and traits are parsed from the JSON string in "__traitNames". The cached
 * type is also returned as the response metadata.
 */
package com.ibm.analytics.oms.impl.atlas.handler.search;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ibm.analytics.oms.GetTypeRequest;
import com.ibm.analytics.oms.GetTypeResponse;
import com.ibm.analytics.oms.OmSearchResponse;
import com.ibm.analytics.oms.OmSearchResponseElement;
import com.ibm.analytics.oms.OmSearchResponseMetadata;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.PojoMetadataClient;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.types.search.AtlasGremlinSearchResult;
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

public class AtlasGremlinInstanceResponseTranslator {

    /**
     * Provides the type lookup and the proxy resolver passed to attribute injection.
     */
    private PojoMetadataClient client_;
    private OMRepositoryId repoId_;
    private AtlasGremlinSearchResult searchResult_;
    /**
     * Set by the first lookupType call and reused after that; it stays null before translate runs.
     */
    private OMClassType searchResultType_;

    public AtlasGremlinInstanceResponseTranslator(PojoMetadataClient client,
            OMRepositoryId repoId, AtlasGremlinSearchResult searchResult) {
        this.client_ = client;
        this.repoId_ = repoId;
        this.searchResult_ = searchResult;
    }

    public OmSearchResponse translate() throws OMException {

        List<OmSearchResponseElement> searchResponseElements = new ArrayList<OmSearchResponseElement>();

        // The whole result is typed with this one name, so all rows are treated as the same class
        // type.
        String atlasTypeName = AtlasGremlinResponseTranslator.getRegistedTypeName(searchResult_);
        OMClassType type = lookupType(atlasTypeName);

        for (Map<String, Object> searchElement : searchResult_.getResults()) {
            // Falls back to a generic OMInstance when no modeled class is returned for the type.
            IOMInstance o = Utils.createModeledInstance(type.getTypeId());
            if (o == null) {
                o = new OMInstance();
            }
            o.setType(type);
            OMInstanceId id = new OMInstanceId();
            // A row without "__guid" yields a null id string, while the repository and type are
            // still set.
            id.setId(getInstanceId(searchElement));
            id.setRepositoryId(this.repoId_);
            id.setTypeId(type.getTypeId());
            o.setInstanceId(id);
            Map<String, Object> searchElementModified = stripUnwantedAttributes(searchElement);
            // Unlike the DSL translator, this call passes an extra true flag to the injection
            // helper; the stripped map is injected, not the raw row.
            AtlasUtils.injectAttributeValuesFromGson(o, type, searchElementModified, true,
                    this.client_.getProxyResolver());
            populateTraits(o, searchElement);
            searchResponseElements.add(new OmSearchResponseElement(o));
        }
        OmSearchResponseMetadata metadata = new OmSearchResponseMetadata(this.searchResultType_);
        return new OmSearchResponse(searchResponseElements, metadata);
    }

    /**
     * Extracts the value of the <code>__guid</code> field from the search response as instance id.
     * 
     * @param searchElement
     *            the search element from which the instance id is to be extracted
     * @return the instance id; <code>null</code> if not found.
     */
    private String getInstanceId(Map<String, Object> searchElement) {

        // Unlike the DSL form, the guid is a top-level string value of the row and not nested in
        // an id map.
        return (String) searchElement.get("__guid");
    }

    private Map<String, Object> stripUnwantedAttributes(Map<String, Object> searchElement) {
        Map<String, Object> searchElementModified = new HashMap<String, Object>();

        for (Map.Entry<String, Object> searchElementEntry : searchElement.entrySet()) {
            String key = searchElementEntry.getKey();
            // These system keys have no matching type attribute, so they are kept out of
            // injection; "__traitNames" is read separately by populateTraits from the raw row.
            boolean skipThisAttribute = ("entityText".equals(key)
                    || "__guid".equals(key)
                    || "__version".equals(key)
                    || "__superTypeNames".equals(key)
                    || "__typeName".equals(key)
                    || "__timestamp".equals(key) || "__traitNames"
                        .equals(key));
            if (skipThisAttribute) {
                continue;
            }
            // Each remaining key is passed through unQualifiedAttributeName before it is stored,
            // so the stored names are what injection matches against the type's attributes.
            String attrName = AtlasGremlinResponseTranslator.unQualifiedAttributeName(key);
            searchElementModified.put(attrName, searchElementEntry.getValue());
        }

        return searchElementModified;
    }

    /**
     * Looks for valid field <code>__traitNames</code> in the search response, holding a JSON list
     * of one or more traits of the instance. Once found, the fully qualified trait names are
     * extracted and added to the passed instance.
     * 
     * @param instance
     *            the instance of interest
     * @param searchElement
     *            the search element from which the traits are to be extracted.
     */
    private void populateTraits(IOMInstance instance, Map<String, Object> searchElement) {
        final String TRAITS_FIELD = "__traitNames";

        if (!searchElement.containsKey(TRAITS_FIELD)) {
            return;
        }

        Object traitList = searchElement.get(TRAITS_FIELD);
        if (traitList == null) {
            return;
        }

        // Here traits arrive as a JSON-encoded string, not as a map as in DSL results; any other
        // form leaves the instance without traits.
        if (!(traitList instanceof String)) {
            return;
        }

        Gson gson = new GsonBuilder().create();
        // For the string ["pkg.PII","pkg.Sensitive"], Gson yields a two-element list, and two
        // trait ids are added.
        List<String> traits = gson.fromJson((String) traitList, List.class);
        for (String qualifiedTraitName : traits) {
            OMTraitId trait = AtlasUtils.createTraitId(qualifiedTraitName);
            instance.addTrait(trait);
        }
    }

    private OMClassType lookupType(String atlasTypeName) throws OMException {
        // Once the type is set, the cache ignores the argument, so this translator never resolves
        // a second type.
        if (this.searchResultType_ != null) {
            return this.searchResultType_;
        }
        OMTypeId typeId = new OMTypeId();
        // AtlasUtils splits the type name into a package prefix and a short name; the package id
        // is built with a null first argument.
        typeId.setPackageId(new OMPackageId(null, AtlasUtils.extractPrefix(atlasTypeName)));
        typeId.setTypeName(AtlasUtils.extractName(atlasTypeName));

        GetTypeRequest req = new GetTypeRequest(this.repoId_, typeId);
        GetTypeResponse response = this.client_.getType(req);
        this.searchResultType_ = response.getTypeAsOMClassType();

        return this.searchResultType_;
    }

}
