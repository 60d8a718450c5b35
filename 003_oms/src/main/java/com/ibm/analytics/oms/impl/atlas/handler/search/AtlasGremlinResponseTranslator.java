/*
 * Decodes the JSON body of an Atlas Gremlin HTTP response with Gson and picks a translator for it.
 * translate asks getRegistedTypeName whether the first row carries both __typeName and __guid with
 * a specified type name. If it does, the rows are treated as entity instances and handed to the
 * instance translator together with the client and repository id. Otherwise they go to the report
 * translator, which keeps plain attribute values. The static name helpers are shared by the
 * translators in this package.
 */
package com.ibm.analytics.oms.impl.atlas.handler.search;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ibm.analytics.oms.OmSearchResponse;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.PojoMetadataClient;
import com.ibm.analytics.oms.impl.atlas.AtlasHttpResponse;
import com.ibm.analytics.oms.impl.atlas.types.search.AtlasGremlinSearchResult;
import com.ibm.analytics.oms.impl.util.Utils;
import com.ibm.analytics.oms.model.OMRepositoryId;

import java.util.Map;

public class AtlasGremlinResponseTranslator
{
	/**
	 * Key names of the system fields in a result row; package-visible so other classes in this
	 * package can read them.
	 */
	static final String GUID_FIELD = "__guid";
	static final String ENTITY_TEXT_FIELD = "entityText";
	static final String VERSION_FIELD = "__version";
	static final String SUPER_TYPE_NAMES_FIELD = "__superTypeNames";
	static final String TYPE_NAME_FIELD = "__typeName";
	static final String TIMESTAMP_FIELD = "__timestamp";
	static final String TRAIT_NAMES_FIELD = "__traitNames";

	
	private PojoMetadataClient client_;
	private OMRepositoryId repoId_;
	private AtlasHttpResponse atlasResponse_;
	
	
	public AtlasGremlinResponseTranslator(PojoMetadataClient client, OMRepositoryId repoId, AtlasHttpResponse atlasResponse)
   {
		client_        = client;
		repoId_        = repoId;
		atlasResponse_ = atlasResponse;
   }

	public OmSearchResponse translate() throws OMException
	{
		Gson gson = new GsonBuilder().create();
		AtlasGremlinSearchResult searchResult = gson.fromJson(atlasResponse_.getResponseBody(), AtlasGremlinSearchResult.class);
		
		// Only the first row is checked, so a mixed result is routed as a whole by its first row.
		boolean isAnInstanceQueryResponse = responseHasTypeInfo(searchResult);
		
		OmSearchResponse searchResponse = null;
		
		if (isAnInstanceQueryResponse)
		{
			AtlasGremlinInstanceResponseTranslator translator = 
					new AtlasGremlinInstanceResponseTranslator(client_, repoId_, searchResult);
			
			searchResponse = translator.translate();
		}
		else
		{
			AtlasGremlinReportResponseTranslator translator = new AtlasGremlinReportResponseTranslator(searchResult);
			searchResponse = translator.translate();
		}
		
		return searchResponse;
	}
	
	private static boolean responseHasTypeInfo(AtlasGremlinSearchResult searchResult)
	{
		String atlasTypeName = getRegistedTypeName(searchResult);
		
		return (atlasTypeName != null);
		
	}

	static String getRegistedTypeName(AtlasGremlinSearchResult searchResult)
	{
		// Null or empty results, a null first row, a row missing either key, or an unspecified
		// type name all yield null, which routes the response to the report translator.
		if (searchResult.getResults() == null)
			return null;
		
		if (searchResult.getResults().isEmpty())
			return null;
		
		final int FIRST_ELEMENT_INDEX = 0;
		Map<String, Object> firstSearchElement = searchResult.getResults().get(FIRST_ELEMENT_INDEX);
		
		if (firstSearchElement == null)
			return null;
				
		boolean containsTypeNameField = (firstSearchElement.containsKey(TYPE_NAME_FIELD) && firstSearchElement.containsKey(GUID_FIELD));
		
		if (! containsTypeNameField)
			return null;
		
		String atlasTypeName = (String) firstSearchElement.get(TYPE_NAME_FIELD);
		
		if (! Utils.isSpecified(atlasTypeName))
			return null;
		
		return atlasTypeName;

	}
	
	/**
	 * Joins type and attribute with a dot, e.g. hive_table and name give hive_table.name.
	 */
	static String qualifiedAttributeName(String atlasTypeName, String attributeName)
   {
		return atlasTypeName + "." + attributeName;
   }

	/**
	 * Values rejected by Utils.isSpecified come back unchanged; otherwise everything after the
	 * last dot is returned, so a.b.c gives c and a name with no dot is returned as is.
	 */
	static String unQualifiedAttributeName(String qualifedAttributeName)
	{
		if (! Utils.isSpecified(qualifedAttributeName))
			return qualifedAttributeName;
		
		boolean isQualified = (qualifedAttributeName.lastIndexOf('.') != -1);
		
		return (isQualified) ? qualifedAttributeName.substring(qualifedAttributeName.lastIndexOf('.') + 1) :
			                    qualifedAttributeName;
	}

}
