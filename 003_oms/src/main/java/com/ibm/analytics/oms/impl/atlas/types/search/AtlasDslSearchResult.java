/*
 * Gson-mapped result of a query search. It holds the request id, query text and type, a count,
 * rows as maps from column name to value, and the type definition of those rows. Deserialization
 * or the setters set the values. count_ is stored as given and is never compared with the size of
 * results_.
 */
package com.ibm.analytics.oms.impl.atlas.types.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class AtlasDslSearchResult {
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
	
	/**
	 * There is no setter, so only deserialization fills it. It stays null when the response
	 * carries no dataType.
	 */
	@SerializedName("dataType")
	private AtlasDslTypeDefinition dataType_;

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
	
	public AtlasDslTypeDefinition getDataType() {
		return dataType_;
	}
	
	
}
