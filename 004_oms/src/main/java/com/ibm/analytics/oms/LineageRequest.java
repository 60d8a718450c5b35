package com.ibm.analytics.oms;

/**
 * Names the data set and which direction of lineage to return.
 */
public class LineageRequest extends MetadataRequest {

    public enum TYPE {
        INPUT, //Requests only inputs for the dataSetName provided
        OUTPUT //Requests only output for the dataSetName provided
    }
    public LineageRequest(String dataSetName, TYPE type) {
        dataSetName_ = dataSetName;
        lineageType_ = type;
    }
    private final String dataSetName_;
    private final TYPE lineageType_;

    public String getDataSetName() {
        return dataSetName_;
    }
    public TYPE getLineageType() {
        return lineageType_;
    }
}
