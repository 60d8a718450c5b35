/*
 * Restricts searching to the Atlas DSL. getQueryType returns the DSL type for any query not
 * starting with the g. prefix and rejects a g. query with a logged validation error, so the
 * inherited request and response translation never take the Gremlin path.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.ibm.analytics.oms.exception.OMValidationException;
import com.ibm.analytics.oms.impl.PojoMetadataClient;
import com.ibm.analytics.oms.impl.atlas.handler.search.QueryType;
import com.ibm.analytics.oms.model.OMTraitId;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchDslRequestHandler extends SearchRequestHandler {

	private static final String CLASS_NAME = SearchDslRequestHandler.class
			.getName();
	private static final Logger logger_ = Logger.getLogger(CLASS_NAME);

	public SearchDslRequestHandler(PojoMetadataClient client,
			Collection<OMTraitId> traitFilters) {
		super(client, traitFilters);
	}

	@Override
	protected QueryType getQueryType() throws OMValidationException {
		if (!getRequest().getQuery().startsWith(GREMLIN_QUERY_PREFIX)) {
			QueryType query = QueryType.ATLAS_DSL_QUERY;
			return query;
		} else {
			logger_.log(Level.SEVERE,
					"Gremlin query specified in the request.");
			throw new OMValidationException(
					("Gremlin query specified in the request."));
		}
	}
}
