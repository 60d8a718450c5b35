package com.ibm.analytics.oms.impl.atlas.handler.search;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ibm.analytics.oms.OmSearchResponse;
import com.ibm.analytics.oms.OmSearchResponseElement;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.PojoMetadataClient;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.types.search.AtlasDslSearchResult;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.model.OMRepositoryId;

import java.util.Collections;
import java.util.Map;

/**
 * Translates the search result of an DSL query into a instance of {@link OmSearchResponse}
 * 
 */
public class AtlasDslResponseTranslator {

    /**
     * These are the keys in DSL result elements that hold the id map, the type name and the
     * traits.
     */
    static final String ID_FIELD = "$id$";
    static final String TYPE_NAME_FIELD = "$typeName$";
    static final String TRAITS_FIELD = "$traits$";
    static final String TEMP_QUERY_RESULT_STRUCT_PREFIX = "__tempQueryResultStruct";

    private PojoMetadataClient client_;
    private AtlasHttpResponse atlasResponse_;
    private OMRepositoryId repoId_;

    public AtlasDslResponseTranslator(PojoMetadataClient client, OMRepositoryId repoId,
            AtlasHttpResponse atlasResponse) {
        this.client_ = client;
        this.repoId_ = repoId;
        this.atlasResponse_ = atlasResponse;
    }

    public OmSearchResponse translate() throws OMException {

        Gson gson = new GsonBuilder().create();

        // The body is parsed with default Gson settings, so nested objects become maps.
        AtlasDslSearchResult searchResult = gson.fromJson(atlasResponse_.getResponseBody(),
                AtlasDslSearchResult.class);
        // A null or empty result list returns a response with no metadata.
        if (isEmptySearchResult(searchResult)) {
            return new OmSearchResponse(Collections.<OmSearchResponseElement> emptyList());
        }

        // Only the first element decides which translator is used for the whole result.
        boolean isAnInstanceQueryResponse = responseHasCompleteTypeInfo(searchResult);
        OmSearchResponse searchResponse = null;
        if (isAnInstanceQueryResponse) {
            AtlasDslInstanceResponseTranslator translator = new AtlasDslInstanceResponseTranslator(
                    this.client_, this.repoId_, searchResult);
            searchResponse = translator.translate();
        }
        else {
            AtlasDslReportResponseTranslator translator = new AtlasDslReportResponseTranslator(searchResult);
            searchResponse = translator.translate();
        }
        
        return searchResponse;

    }

    /**
     * Checks to see whether the search result is empty or not.
     * 
     * @param searchResult
     *            the search result
     * @return <code>true</code>, if empty; <code>false</code> otherwise.
     */
    private boolean isEmptySearchResult(AtlasDslSearchResult searchResult) {
        if (searchResult.getResults() == null) {
            return true;
        }
        if (searchResult.getResults().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Obtains the registered Atlas type name from the search result, in order find out whether the
     * response contains complete information about its type.
     * 
     * @param searchResult
     *            the search result
     * @return <code>true</code> if the response contains complete type information; <code>false</code>,
     *         otherwise.
     */
    private static boolean responseHasCompleteTypeInfo(AtlasDslSearchResult searchResult) {
        String atlasTypeName = getRegistedTypeName(searchResult);
        // If we do not get the registered type name from the
        // search result, then we are dealing with a search
        // result that contains only chosen attributes from different
        // types
        return (atlasTypeName != null);
    }

    /**
     * Determines the registered type name from the search response result.
     * 
     * @param searchResult
     *            the search result
     * @return the type name. If <code>null</code>, no complete type information exists.
     */
    static String getRegistedTypeName(AtlasDslSearchResult searchResult) {
        if (searchResult.getResults() == null) {
            return null;
        }

        if (searchResult.getResults().isEmpty()) {
            return null;
        }

        // Only the first element is checked; the others are assumed to have the same shape.
        final int FIRST_ELEMENT_INDEX = 0;

        @SuppressWarnings("unchecked")
        Map<String, Object> firstSearchElement = (Map<String, Object>) searchResult.getResults()
                .get(FIRST_ELEMENT_INDEX);
        if (firstSearchElement == null) {
            return null;
        }

        final String ID_FIELD = AtlasDslResponseTranslator.ID_FIELD;
        if (!firstSearchElement.containsKey(ID_FIELD)) {
            return null;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> idField = (Map<String, Object>) firstSearchElement.get(ID_FIELD);
        if (idField == null) {
            return null;
        }

        final String TYPE_NAME_FIELD = AtlasDslResponseTranslator.TYPE_NAME_FIELD;
        if (!idField.containsKey(TYPE_NAME_FIELD)) {
            return null;
        }

        // An empty type name is treated as missing, which makes the result count as a report.
        String atlasTypeName = (String) idField.get(TYPE_NAME_FIELD);
        if (!Utils.isSpecified(atlasTypeName)) {
            return null;
        }

        return atlasTypeName;
    }

}
