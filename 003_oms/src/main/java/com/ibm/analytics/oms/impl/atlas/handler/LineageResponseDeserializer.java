/*
 * Builds a LineageResponse from Atlas lineage JSON of the form
 * {"results":{"values":{"edges":{...}}}}. Each member of "edges" maps an end vertex id to an array
 * of start vertex ids, and each member becomes one OMGraphEdge.
 */
package com.ibm.analytics.oms.impl.atlas.handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ibm.analytics.oms.LineageResponse;
import com.ibm.analytics.oms.instance.OMInstanceId;
import com.ibm.analytics.oms.lineage.OMGraphEdge;

import java.lang.reflect.Type;
import java.util.Map.Entry;
import java.util.Set;

class LineageResponseDeserializer implements
	JsonDeserializer<LineageResponse> {

    @Override
    public LineageResponse deserialize(final JsonElement json,
	    final Type typeOfT, final JsonDeserializationContext context)
	    throws JsonParseException {

	LineageResponse lineageResponse = new LineageResponse();
	JsonObject jsonTopObj = json.getAsJsonObject();
	// Each level of the results, values, edges path is checked, so a missing member fails with a
	// message naming it.
	if (!jsonTopObj.has("results")) {
	    throw new JsonParseException(
		    "'results' json member expected in the lineage response");
	}
	JsonObject jsonResObj = jsonTopObj.get("results").getAsJsonObject();
	if (!jsonResObj.has("values")) {
	    throw new JsonParseException(
		    "'values' json member expected in the lineage response");
	}
	JsonObject jsonValObj = jsonResObj.get("values").getAsJsonObject();
	if (!jsonValObj.has("edges")) {
	    throw new JsonParseException(
		    "'edges' json member expected in the lineage response");
	}
	JsonObject jsonEdgesObj = jsonValObj.get("edges").getAsJsonObject();

	Set<Entry<String, JsonElement>> jsonEdges = jsonEdgesObj.entrySet();

	/*
	 * create the OMGraphEdge objects and add them to the lineage response.
	 */
	for (Entry<String, JsonElement> edgeEntry : jsonEdges) {
	    OMGraphEdge edge = new OMGraphEdge();
	    OMInstanceId endVertex = new OMInstanceId();
	    // The member key is the end vertex id; for example "b": ["a", "c"] gives one edge ending
	    // at b with start vertices a and c.
	    endVertex.setId(edgeEntry.getKey());
	    edge.setEndVertex(endVertex);
	    // The value must be a JSON array, and each element must be readable as a string id.
	    JsonArray edgeStartVertexElems = edgeEntry.getValue()
		    .getAsJsonArray();
	    for (JsonElement edgeStartVertexElem : edgeStartVertexElems) {
		OMInstanceId startVertex = new OMInstanceId();
		startVertex.setId(edgeStartVertexElem.getAsString());
		edge.addStartVertex(startVertex);
	    }
	    lineageResponse.addEdge(edge);
	}
	return lineageResponse;
    }

}
