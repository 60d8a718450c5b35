package com.ibm.analytics.oms.exception;

/**
 * Thrown by methods relating to a {@link IOMDataSet} when the data set in
 * question cannot be found.
 * 
 *
 */
public class DataSetNotFoundException extends OMException
{
	private static final long serialVersionUID = 1024721076750498796L;
	private final String dataSetName_;
	
	public DataSetNotFoundException(String message, String dataSetName)
	{
		super(message);
		// The name may be null; it is stored as given without any check.
		dataSetName_ = dataSetName;
	}
	
	public DataSetNotFoundException(String message, String dataSetName, Throwable cause)
	{
		super(message, cause);
		dataSetName_ = dataSetName;
	}
	
	public String getDataSetName()
	{
		return dataSetName_;
	}
}
