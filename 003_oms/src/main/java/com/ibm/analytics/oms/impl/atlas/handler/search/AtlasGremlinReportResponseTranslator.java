/*
 * Turns a Gremlin search result whose rows lack type information into a flat search response.
 * translate walks every row map in order, copies each entry under its name with any dotted
 * qualifier removed, and wraps one response element around each row.
 */
package com.ibm.analytics.oms.impl.atlas.handler.search;

import com.ibm.analytics.oms.OmSearchResponse;
import com.ibm.analytics.oms.OmSearchResponseElement;
import com.ibm.analytics.oms.exception.OMException;
import com.ibm.analytics.oms.impl.atlas.types.search.AtlasGremlinSearchResult;
import com.ibm.analytics.oms.impl.util.SerializableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AtlasGremlinReportResponseTranslator
{
	private AtlasGremlinSearchResult searchResult_;

   
   public AtlasGremlinReportResponseTranslator(AtlasGremlinSearchResult searchResult)
   {
   	searchResult_ = searchResult;
   }
	
	
	public OmSearchResponse translate() throws OMException
   {
	   List<OmSearchResponseElement> searchResponseElements = new ArrayList<OmSearchResponseElement>();
	   	   
	   // Row order is kept, so response element i comes from result row i.
	   for (Map<String, Object> searchElement : searchResult_.getResults())
	   {
	   	SerializableMap values = new SerializableMap();
	   	populateSelectedValues(searchElement, values);
	   	searchResponseElements.add(new OmSearchResponseElement(values));
	   }
	   
	   return new OmSearchResponse(searchResponseElements);
   }


	private void populateSelectedValues(Map<String, Object> searchElement, SerializableMap values) throws OMException
   {
	   for (Map.Entry<String, Object> searchElemEntry : searchElement.entrySet())
		{
			String qualifiedAttrName = searchElemEntry.getKey();
			
			// Keeps only the text after the last dot, e.g. hive_table.name becomes name; two keys
			// ending in the same segment end up under the same name.
			String attrName = AtlasGremlinResponseTranslator.unQualifiedAttributeName(qualifiedAttrName);
			
			values.put(attrName, searchElemEntry.getValue());
		}	   
   }
	
}
