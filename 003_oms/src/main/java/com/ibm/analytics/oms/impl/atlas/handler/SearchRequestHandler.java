/*
 * Runs a search query against Atlas with a GET request and hands the reply to a response
 * translator. Whether the query text starts with g. decides the query type, which picks both the
 * Gremlin or DSL endpoint and the matching translator. The type is recomputed from getRequest() at
 * each use, so subclasses can change it by overriding getQueryType. DSL queries are first
 * rewritten to add an or-joined isa filter built from the trait filters given at construction.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.ibm.analytics.oms.OmSearchResponse;
import com.ibm.analytics.oms.SearchRequest;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.impl.PojoMetadataClient;
import com.ibm.analytics.oms.impl.RequestType;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpRequest;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.AtlasUtils;
import com.ibm.analytics.oms.impl.atlas.handler.search.AtlasDslResponseTranslator;
import com.ibm.analytics.oms.impl.atlas.handler.search.AtlasGremlinResponseTranslator;
import com.ibm.analytics.oms.impl.atlas.handler.search.FilterByTraitQueryRewriter;
import com.ibm.analytics.oms.impl.atlas.handler.search.QueryType;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.model.OMRepositoryId;
import com.ibm.analytics.oms.model.OMTraitId;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A SearchRequest is translated into different Atlas search requests,
 * depending on the query language used: Atlas's DSL, or Gremlin
 */
public class SearchRequestHandler extends AtlasRequestHandler<SearchRequest, OmSearchResponse> {

    public static final String ID_FIELD = "$id$";
    public static final String TYPE_NAME_FIELD = "$typeName$";
    public static final String GREMLIN_QUERY_PREFIX = "g.";
    private static final String CLASS_NAME = SearchRequestHandler.class.getName();
    private static final Logger logger_ = Logger.getLogger(CLASS_NAME);

    private static final String DSL_SEARCH_API_PATH = "api/atlas/discovery/search/dsl";
    private static final String GREMLIN_SEARCH_API_PATH = "api/atlas/discovery/search/gremlin";

    /**
     * Passed to each response translator together with the repository id.
     */
    private final PojoMetadataClient client_;
    /**
     * Null or empty means DSL queries are sent unchanged.
     */
    private Collection<OMTraitId> traitFilters_;

    public SearchRequestHandler(PojoMetadataClient client, Collection<OMTraitId> traitFilters) {
        client_ = client;
        traitFilters_ = traitFilters;
    }

    @Override
    protected void validateRequest(SearchRequest request) throws OMException {
        // Rejects a query that Utils.isSpecified does not accept, before getQueryType calls
        // startsWith on it.
        if (!Utils.isSpecified(request.getQuery())) {
            logger_.log(Level.SEVERE, "Null query specified in the request.");
            throw new OMValidationException("Null query specified in the request.");
        }
    }

    @Override
    protected AtlasHttpRequest translateRequest(SearchRequest request) throws OMException {
        AtlasHttpRequest atlasRequest = new AtlasHttpRequest();
        atlasRequest.setRequestType(RequestType.GET);

        String query = request.getQuery();
        // getQueryType reads the query from getRequest(), not from the parameter, and it is called
        // again below and in translateSuccessResponse.
        String restApiPath = (getQueryType() == QueryType.GREMLIN_QUERY) ? GREMLIN_SEARCH_API_PATH : DSL_SEARCH_API_PATH;

        OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), request);
        URI uri = AtlasUtils.getAtlasApiUri(repoId, restApiPath);
        atlasRequest.setUri(uri);

        // Only DSL queries get trait filtering; Gremlin queries are sent as written.
        if(getQueryType() == QueryType.ATLAS_DSL_QUERY) 
            query = rewriteDslQuery(request);
        
        try {
            // The query is sent as the query URL parameter, and a URISyntaxException from adding
            // it becomes a logged OMValidationException.
            atlasRequest.addParameter("query", query);
            return atlasRequest;
        }
        catch(URISyntaxException e) {
            logger_.log(Level.SEVERE, "There was an error adding " + query + " as 'query' url parameter to the " +
                    uri.toString(), e);
            throw new OMValidationException("There was an error adding " + query + " as 'query' url parameter to the " +
                    uri.toString(), e);
        }
    }

    protected String rewriteDslQuery(SearchRequest request) throws OMException {
        
        if (traitFilters_ == null)
            return request.getQuery();
        if (traitFilters_.isEmpty())
            return request.getQuery();

        // Construct a filter expression such as
        // "{0} isa `org.apache.atlas.examples.GA3179.at1`"
        // {0} is a placeholder for all top-level attributes in a query

        StringBuffer filterExpression = new StringBuffer();
        final String OPERATOR_TRAIT_MATCH = "isa";
        final String OPERATOR_LOGICAL_OR = "or";

        // Extend the previous filter expression with all requested traits
        Iterator<OMTraitId> it = traitFilters_.iterator();
        // With two traits the loop yields {0} isa `A` or {0} isa `B`, where A and B are the Atlas
        // type names built from each trait's package name and trait name; the or is added only
        // while more traits follow.
        while (it.hasNext()) {
            OMTraitId trait = it.next();
            String fullyQualifiedTraitName = "`"
                    + AtlasUtils.getAtlasTypeName(trait.getPackageId().getName(), trait.getTraitName()) + "`";
            filterExpression.append("{0} ").append(OPERATOR_TRAIT_MATCH).append(" ");
            filterExpression.append(fullyQualifiedTraitName);
            if (it.hasNext())
                filterExpression.append(" ").append(OPERATOR_LOGICAL_OR).append(" ");
        }
        logger_.log(Level.INFO, "Search filter expression - " + filterExpression.toString());

        String modifiedQuery = null;
        try {
            // Insert the filter expression into the search query
            FilterByTraitQueryRewriter rewriter = new FilterByTraitQueryRewriter(request.getQuery(),
                    filterExpression.toString());
            modifiedQuery = rewriter.rewrite();
        }
        catch (Throwable ex) {
            logger_.log(Level.SEVERE, "There was a problem in rewriting search query - " + request.getQuery());
            if (request.isDebug()) {
                return request.getQuery();
            } else {
                throw new OMValidationException("There was a problem in rewriting search query - " + request.getQuery());
            }
        }
        logger_.log(Level.INFO, "Original query - " + request.getQuery());
        logger_.log(Level.INFO, "Rewritten query - " + modifiedQuery);
        return modifiedQuery;
            

    }

    protected QueryType getQueryType() throws OMValidationException {

        QueryType query;
        // Only the g. prefix selects Gremlin; everything else, including a query with leading
        // spaces, is treated as DSL.
        if (getRequest().getQuery().startsWith(GREMLIN_QUERY_PREFIX)) {
            query = QueryType.GREMLIN_QUERY;
        }
        else {
            query = QueryType.ATLAS_DSL_QUERY;
        }
        return query;
    }

    @Override
    protected OmSearchResponse translateResponse(AtlasHttpResponse atlasResponse) throws OMException {

        // Only 200 counts as success. For any other status handleOtherFailures deals with the
        // reply, and null is returned if that call comes back normally.
        boolean requestSuccessful = atlasResponse.getStatusCode() == HttpURLConnection.HTTP_OK;
        if (!requestSuccessful) {
            handleOtherFailures(atlasResponse);
            return null;
        }
        else {
            return translateSuccessResponse(atlasResponse);
        }

    }

    protected OmSearchResponse translateSuccessResponse(AtlasHttpResponse atlasResponse) throws OMException {

        OMRepositoryId repoId = AtlasUtils.getRepositoryId(getConnectionOptions(), getRequest());

        OmSearchResponse searchResponse = null;
        // Both translators get the client, the repository id and the raw response, and the query
        // type decides which one parses the body.
        if (getQueryType() == QueryType.GREMLIN_QUERY) {
            AtlasGremlinResponseTranslator translator = new AtlasGremlinResponseTranslator(client_, repoId, atlasResponse);
            searchResponse = translator.translate();
        }
        else {
            AtlasDslResponseTranslator translator = new AtlasDslResponseTranslator(client_, repoId, atlasResponse);
            searchResponse = translator.translate();
        }
        return searchResponse;
    }

    
}
