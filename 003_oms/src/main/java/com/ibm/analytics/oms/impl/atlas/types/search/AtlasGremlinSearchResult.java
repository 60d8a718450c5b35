/*
 * Gson-mapped result of a Gremlin query. It carries the same request id, query, query type, count
 * and row list as the DSL result, but no type definition. Each row is a map from key to value.
 * count_ is kept as sent and never checked against the list size.
 */
package com.ibm.analytics.oms.impl.atlas.types.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class AtlasGremlinSearchResult {
	@SerializedName("requestId")
	private String requestId_;

	@SerializedName("query")
	private String query_;

	@SerializedName("queryType")
	private String queryType_;

	@SerializedName("count")
	private int count_;

	@SerializedName("results")
	private List<Map<String, Object>> results_;

	public String getRequestId() {
		return requestId_;
	}

	public String getQuery() {
		return query_;
	}

	public String getQueryType() {
		return queryType_;
	}

	public int getCount() {
		return count_;
	}

	public List<Map<String, Object>> getResults() {
		return results_;
	}

	public void setRequestId(String requestId) {
		this.requestId_ = requestId;
	}

	public void setQuery(String query) {
		this.query_ = query;
	}

	public void setQueryType(String queryType) {
		this.queryType_ = queryType;
	}

	public void setCount(int count) {
		this.count_ = count;
	}

	public void setResults(List<Map<String, Object>> results) {
		this.results_ = results;
	}
}
